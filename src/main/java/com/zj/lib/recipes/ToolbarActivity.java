/*
 * Base class for the recipe screens. onCreate logs a lifecycle event, applies the locale from
 * RecipesConfig before inflating the subclass layout, installs the toolbar found by R.id.toolbar
 * as the action bar, and then calls setupActionBar. Subclasses provide the layout id, the action
 * bar setup and a screen name that prefixes every analytics event logged here.
 */
package com.zj.lib.recipes;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.zj.lib.recipes.util.AnalyticsTracker;
import com.zj.lib.recipes.util.LocaleHelper;
import com.zj.lib.recipes.util.RecipesAnalytics;

public abstract class ToolbarActivity extends AppCompatActivity {

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecipesAnalytics.getInstance().track(getScreenName() + "-onCreate");
        // Must run before setContentView so the inflated layout resolves its strings in the chosen
        // locale.
        LocaleHelper.setAppLocale(this, RecipesConfig.getLocale(this));
        setContentView(getLayoutId());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // getSupportActionBar can still be null inside setupActionBar, so subclasses check it
        // before use.
        setSupportActionBar(toolbar);
        setupActionBar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Any Exception or Error thrown while reporting the screen is caught and printed, so
        // reporting cannot crash onStart.
        try {
            AnalyticsTracker.sendScreen(this, getClass().getSimpleName());
        }catch (Exception e){
            e.printStackTrace();
        }catch (Error e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RecipesAnalytics.getInstance().track(getScreenName() + "-onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        RecipesAnalytics.getInstance().track(getScreenName() + "-onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        RecipesAnalytics.getInstance().track(getScreenName() + "-onResume");
    }

    /**
     * @return activity对应的layout id
     */
    protected abstract int getLayoutId();

    /**
     * 配置Toolbar ActionBar
     */
    protected abstract void setupActionBar();

    /**
     * @return 界面名称，用于统计前缀
     */
    protected abstract String getScreenName();
}
