/*
 * Hosts an ExerciseListFragment for the category index from the page_name extra and titles the
 * action bar with the title extra or, when that is empty, the category's title. When
 * ThirtyDayManager has a mainActivityClass, the Up button, the back key and onBackPressed each
 * open that activity and finish this one; without it, Up and back just close the screen.
 */
package com.cylalor.thirtydaylib.activity;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.base.BaseActivity;
import com.cylalor.thirtydaylib.fragment.ExerciseListFragment;

public class ExerciseListActivity extends BaseActivity {

    /* category的type */
    public static int PAGE_TYPE_0 = 0;
    public static int PAGE_TYPE_1 = 1;
    public static int PAGE_TYPE_2 = 2;
    public static int PAGE_TYPE_3 = 3;

    public static String PAGE_NAME_KEY = "page_name";
    public static String TITLE_TAG_KEY = "TAG_ACTIVITY_TITLE";

    private int pageType;
    private String title = "";

    @Override
    public String getPageName() {
        return "动作预览列表页面";
    }

    @Override
    public int getLayoutId() {
        return R.layout.td_activity_exercise_list;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        // With no extra the index defaults to 0, the first category; setListeners later uses the
        // same index to fetch the category title.
        pageType = getIntent().getIntExtra(PAGE_NAME_KEY, 0);
        title = getIntent().getStringExtra(TITLE_TAG_KEY);

        ExerciseListFragment listFragment = new ExerciseListFragment();
        // The category is set before the fragment is added, so the fragment has it by the time the
        // transaction runs.
        listFragment.setCategory(pageType);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction t = manager.beginTransaction();
        // Places the list in the layout's fragment container.
        t.add(R.id.fragment, listFragment);
        t.commit();
    }

    @Override
    public void setListeners() {
        // pageType must be a valid index into categories. A non-empty title extra takes precedence
        // over the category's title.
        String name = ThirtyDayManager.getInstance(getApplicationContext()).categories.get(pageType).title;

        if (!TextUtils.isEmpty(title)) {
            getSupportActionBar().setTitle(title);
        } else {
            getSupportActionBar().setTitle(name);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up button goes to mainActivityClass, or only closes this screen when none is set.
            if (ThirtyDayManager.getInstance(getApplicationContext()).mainActivityClass != null) {
                launchHomeScreen();
            } else {
                finish();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key here sends the user to the main screen instead of the default
        // back handling.
        if (ThirtyDayManager.getInstance(getApplicationContext()).mainActivityClass != null && keyCode == KeyEvent.KEYCODE_BACK) {
            launchHomeScreen();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts the main activity and finishes this one, so this screen is not left beneath it in the
     * back stack.
     */
    private void launchHomeScreen() {
        Intent intent = new Intent(this, ThirtyDayManager.getInstance(getApplicationContext()).mainActivityClass);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (ThirtyDayManager.getInstance(getApplicationContext()).mainActivityClass != null) {
            launchHomeScreen();
        }
        super.onBackPressed();
    }

}
