/*
 * Manages one process-wide Android TextToSpeech engine: it chooses and remembers an engine and
 * voice language in Prefs, builds the engine lazily, and speaks text with optional completion
 * callbacks. Setup runs getInstance, then initTTS, then either getTts directly or the engine
 * chooser and voice-data check, whose result the host passes back through checkTTSFinished. The
 * engine's InitListener then sets the language, turns speaking on through TtsManager, may start
 * the sound synthesis service, and fires the ReadyCallback. While that runs, a background thread
 * animates a fake progress dialog, and a Handler message closes it. Changing the engine or
 * language follows one pattern: destroy(), then getTts(), on the shared tts field.
 */
package com.zj.lib.tts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zj.lib.tts.provider.SpeakCallback;

/**
 * Process-wide wrapper around a single TextToSpeech engine. It keeps a weak Activity reference
 * only for dialogs, uses the application context for everything else, and stores engine and
 * language choices in Prefs.
 */
public class TtsEngine implements AudioManager.OnAudioFocusChangeListener {

	/**
	 * Created only by getInstance, because the constructor is private.
	 */
	private static TtsEngine instance;
	/**
	 * Read by InitListener after a successful init. While it is false, the background synthesis
	 * service is not started.
	 */
	public static boolean enableSynthesis = true;

	/**
	 * Written from utterance listener callbacks on engine threads, hence volatile.
	 */
	static volatile boolean speaking = false;

	public boolean autoInit = true;
	private WeakReference<Activity> activityRef = null;
	private Context appContext;
	/**
	 * Null until getTts builds it. destroy() and both Cancel buttons set it back to null, so every
	 * reader must handle null.
	 */
	private TextToSpeech tts;
	
	/**
	 * Set by initTTS. The positive button of the no-engine tip uses it to open a settings screen.
	 */
	private Class<?> settingsActivityClass = null;

    /**
     * One-shot hook that notifyReady calls on the UI thread after init ends. speakTest installs
     * one and clears it after it runs.
     */
    public ReadyCallback callback;
    /**
     * Guards engine shutdown against onInit's language setup running on its own thread.
     */
    private Object ttsLock = new Object();


    /**
     * When true, suppresses init dialogs, tips and the ReadyCallback.
     */
    public volatile boolean silent = false;
    /**
     * Only ever set to true in this class. It is never reset, so after a destroy and rebuild it
     * still reads true from the earlier run.
     */
    public volatile boolean initFinished = false;
    /**
     * True only while a granted focus request is held. It stops repeated utterance starts from
     * asking again, and lets the abandon call run only when there is something to abandon.
     */
    private boolean audioFocusRequested = false;
    /**
     * Stays null if getSystemService fails in the constructor.
     */
    private AudioManager audioManager;
    private final int mode = 0;

	private TtsEngine(Context context) {
		updateContext(context);
		// Error is caught as well as Exception, so a failure to get the audio service never stops
		// the singleton from being built. audioManager then stays null.
		try {
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every call refreshes the context, so dialogs attach to the most recently passed Activity.
	 */
	public static synchronized TtsEngine getInstance(Context context) {
		// Synchronized on the class, so two threads racing here cannot build two instances.
		if(instance == null) {
			instance = new TtsEngine(context);
		}
		instance.updateContext(context);
		return instance;
	}

	/**
	 * Only an Activity replaces the weak reference; other contexts keep the previous one. The
	 * application context is stored, so the singleton never holds an Activity strongly.
	 */
	public void updateContext(Context context) {
		if(context instanceof Activity) {
			this.activityRef = new WeakReference<Activity>((Activity)context);
		}
		this.appContext = context.getApplicationContext();
	}

	private Activity getActivity() {
		// Returns null both when no Activity was ever passed and when the one held was collected.
		// Every dialog path checks for null and shows nothing in that case.
		return activityRef != null && activityRef.get() != null?activityRef.get():null;
	}

	/**
	 * Tries the Play Store app first, then any handler for the same URL.
	 */
	public static void openPlayStore(Context context) {
		try {
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			i.setData(Uri.parse("http://play.google.com/store/search?q=text to speech"));
			// The new-task flag is needed because callers may pass the application context rather
			// than an Activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Restricting the intent to the store package makes startActivity throw
			// ActivityNotFoundException if that app is missing. The catch below retries without
			// the package.
			i.setPackage("com.android.vending");
			context.startActivity(i);
		} catch(Exception e) {
			e.printStackTrace();
			
			// Second attempt lets any browser or handler for the URL open it. If this also fails,
			// it is only logged.
			try {
				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse("http://play.google.com/store/search?q=text to speech"));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

    /**
     * Lazily builds the one engine instance. A throwaway TextToSpeech is used only to list
     * installed engines and is shut down at once. With no engines installed, tts stays null and
     * null is returned.
     */
    public synchronized TextToSpeech getTts() {
		// The method is synchronized on the instance, so the UI thread and TestSpeakTask's
		// background thread always see the same engine and never build two.
		if (tts == null) {
            // Speaking stays disabled until InitListener reports success and re-enables it.
            TtsManager.getInstance().setTtsEnabled(appContext, false);
            // No listener is passed, because this engine is only used to read getEngines() and is
            // shut down on the next lines.
            TextToSpeech tmpTts = new TextToSpeech(appContext, null);
            List<TextToSpeech.EngineInfo> engineInfos = tmpTts.getEngines();
            tmpTts.shutdown();

			if (engineInfos.size() >= 1) {
                // Empty when nothing was saved yet. findEngine then returns null, so both branches
                // below fall back to the first listed engine.
                String preferEngineName = Prefs.getString(appContext, "tts_engine_name", "");
                TextToSpeech.EngineInfo preferEngineInfo = findEngine(preferEngineName, engineInfos);

                // The dialog and fake progress appear only when not silent. The thread started
                // here runs until InitListener stops it, destroy() stops it, or a Cancel button
                // interrupts it.
                if (!silent) {
                    showInitDialog();
				fakeProgress = new FakeProgressRunnable();
				fakeProgressThread = new Thread(fakeProgress);
				fakeProgressThread.start();
                }

                // Engine order: the saved engine if it was marked as chosen and is still
                // installed. Otherwise the saved name if installed, else the first listed engine.
                // The pick is then saved and marked chosen, so the next build takes the first
                // branch.
                boolean isTryGettingPreferEngine = Prefs.getBoolean(appContext, "is_selected_preferred_tts_engine", false);
                if (isTryGettingPreferEngine && preferEngineInfo != null) {
                    tts = new TextToSpeech(appContext, new InitListener(), preferEngineName);
                    Log.e("TTSInit", "getTTS silently engine name=" + preferEngineName);
                } else {
                    // Safe index: the list was checked to be non-empty above.
                    String defaultEngineName = engineInfos.get(0).name;
                    if (!TextUtils.isEmpty(preferEngineName) && preferEngineInfo != null) {
                        defaultEngineName = preferEngineName;
                    }
                    Log.e("TTSInit", "new TextToSpeech");
                    tts = new TextToSpeech(appContext, new InitListener(), defaultEngineName);

                    // When the chosen name is found in the list, its label, name and chosen flag
                    // are saved. Otherwise the prefs stay as they were and the miss is only
                    // logged.
                    if(!TextUtils.isEmpty(defaultEngineName)) {
                        preferEngineInfo = findEngine(defaultEngineName, engineInfos);
                        if (preferEngineInfo != null) {
                            Prefs.putString(appContext, "tts_engine_lable", preferEngineInfo.label);
                            Prefs.putString(appContext, "tts_engine_name", preferEngineInfo.name);
                            Prefs.putBoolean(appContext, "is_selected_preferred_tts_engine", true);
                            Log.e("TTSInit", "getTTS silently engine name=" + preferEngineName);
                        } else {
                                                    Log.e("TTSInit", "getTTS silently not found engine name=" + defaultEngineName);
                                                }
                            } else {
                        Log.e("TTSInit", "getTTS silently defaultEngineName=" + defaultEngineName + ",engineInfos.size()=" + engineInfos.size());
                    }
                }

                String voiceLanguage = Prefs.getString(appContext, "voice_language", "");
                // getLanguage() is called on the result on the next line, so parseLocale must
                // return a non-null Locale even for an empty saved value.
                Locale locale = LocaleUtils.parseLocale(appContext, voiceLanguage);
                Log.e("--local--", voiceLanguage + "--" + locale.getLanguage());

                // Falls back to English when the saved locale is unsupported. If English is
                // unsupported too, the engine keeps its own default language. onInit repeats this
                // choice under ttsLock.
                int ret = tts.isLanguageAvailable(locale);
                // These three codes are the non-negative availability results. Missing data and
                // unsupported both go to the else branch.
                if (ret == TextToSpeech.LANG_AVAILABLE ||
                        ret == TextToSpeech.LANG_COUNTRY_AVAILABLE ||
                        ret == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) { // 设置语言
                    tts.setLanguage(locale);
                    // 1.0 is the normal rate and pitch, so any earlier adjustment on this engine
                    // is reset.
                    tts.setSpeechRate(1.0f);
					tts.setPitch(1.0f);
                    Log.e("TTSInit", "success:" + locale.getLanguage());
                } else {
                    ret = tts.isLanguageAvailable(Locale.ENGLISH);
                    if (ret == TextToSpeech.LANG_AVAILABLE ||
                            ret == TextToSpeech.LANG_COUNTRY_AVAILABLE ||
                            ret == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
						tts.setLanguage(Locale.ENGLISH);
						tts.setSpeechRate(1.0f);
						tts.setPitch(1.0f);
						Log.e("TTSInit", "use default:" + Locale.ENGLISH);
					}
				}

			}
		}

        // Runs on every call, even when the engine already existed, so any loading dialog is
        // closed.
        hideLoading();
		return tts;
	}

	public static String getEngineName(Context context) {
		return Prefs.getString(context, "tts_engine_name", "");
	}

	public static String getEngineLabel(Context context) {
		return Prefs.getString(context, "tts_engine_lable", "");
	}

	public static String getVoiceLanguage(Context context) {
		return Prefs.getString(context, "voice_language", "");
	}

	/**
	 * Stores an empty string instead of removing the key. Every reader here defaults to "", so
	 * both cases read the same.
	 */
	public static void clearVoiceLanguage(Context context) {
		Prefs.putString(context, "voice_language", "");
	}

	/**
	 * Sends the install request to the saved engine's package.
	 */
	public static void openInstallTtsData(Context context) {
		// Only ActivityNotFoundException is caught. When nothing handles the action, the call just
		// logs.
		try {
			Intent i = new Intent();
			i.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
            i.setPackage(Prefs.getString(context, "tts_engine_name", ""));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the settings action by its raw string. A device without a handler only logs the
	 * failure.
	 */
	public static void openTtsSettings(Context context) {
		try {
			Intent i = new Intent();
			i.setAction("com.android.settings.TTS_SETTINGS");
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Disables speaking and generated sounds and stops fake progress before shutting the engine
	 * down. The next getTts() builds a fresh engine.
	 */
	public void destroy() {
        // Speaking is turned off before the engine is nulled, so speak calls during teardown fail
        // the enabled check instead of reaching a dying engine.
        TtsManager.getInstance().setTtsEnabled(appContext, false);
        TtsManager.getInstance().setGenSoundsEnabled(appContext, false);
		if (fakeProgress != null) {
			// Stopping alone would let the runnable play its finishing steps and post message 0.
			// The interrupt below also breaks a sleep in progress, and then the runnable exits
			// without posting.
			fakeProgress.setStopped(true);
			fakeProgress = null;
		}
		if (fakeProgressThread != null) {
			fakeProgressThread.interrupt();
			fakeProgressThread = null;
		}

        synchronized (ttsLock) {
		try {
			if (tts != null) {
		        tts.shutdown();
		        tts = null;
		        }
                Log.e("TTSInit", "destroy tts");
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
        }
	}

    /**
     * Passes this instance's silent flag, so the no-engine tip follows the same quiet setting as
     * init.
     */
    public void checkTTS(Activity activity, String engineStr) {
        startCheckTTS(activity, engineStr, silent);
	}
	

    /**
     * Launches the engine's voice-data check. The result arrives in the Activity's
     * onActivityResult with request code 2 and must be passed to checkTTSFinished. engineStr must
     * not be null. An empty string targets the first installed engine, and with none installed the
     * intent has no package.
     */
    public void startCheckTTS(Activity activity, String engineStr, boolean silent) {
        Log.e("TTSInit", "startCheckTTS  start");
        try {
			Intent checkIntent = new Intent();
			checkIntent.setAction("android.speech.tts.engine.CHECK_TTS_DATA");
            // A null engineStr throws here. The catch then shows the no-engine tip unless silent
            // is set.
            if (!engineStr.equals("")) {
                checkIntent.setPackage(engineStr);
            } else {
                // A throwaway engine built on the Activity, used only to find the first installed
                // engine's name and then shut down.
                TextToSpeech tmpTts = new TextToSpeech(activity, null);
                List<TextToSpeech.EngineInfo> engines = tmpTts.getEngines();
                if (engines.size() >= 1) {
                    checkIntent.setPackage(engines.get(0).name);
                }
                tmpTts.shutdown();
            }
            // Throws ActivityNotFoundException when the target engine has no check activity, which
            // sends control to the catch below.
            activity.startActivityForResult(checkIntent, 2);
		} catch (Exception e) {
			e.printStackTrace();
            if (!silent) {
				showNoTtsTip(activity, false);
			}
		}
        Log.e("TTSInit", "startCheckTTS  end");
	}

    /**
     * Runs the check only while no voice_config is stored. A stored "failed" result also counts as
     * present.
     */
    public void requestVoiceConfig(Activity activity) {
        if (TextUtils.isEmpty(Prefs.getString(activity, "voice_config", ""))) {
            Log.e("TTSInit", "getVoiceConfig");
            startCheckTTS(activity, Prefs.getString(activity, "tts_engine_name", ""), true);
        }
    }

    /**
     * Saves {"result":"success","data":"<JSON array as a string>"} or {"result":"failed"} under
     * voice_config. showVoiceChooser parses "data" back from that string. A passing check with no
     * availableVoices list writes nothing and returns false.
     */
    private boolean saveVoiceConfig(Context context, int resultCode, Intent data) {
        boolean result = false;
        JSONObject json = new JSONObject();

        if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
            // Unchecked cast. The extra is expected to be a list of voice names such as "eng-USA".
            ArrayList<String> voiceList = (ArrayList<String>) data.getSerializableExtra("availableVoices");
            // Nothing is saved here, so voice_config stays empty and requestVoiceConfig will try
            // the check again.
            if (voiceList == null) {
                return result;
            }
            result = true;

            JSONArray array = new JSONArray();

            // Drops a voice only when an entry with the same number of dash-separated parts
            // already exists. One-part entries must match fully; longer ones must match on the
            // first two parts. So "eng-USA" twice keeps one, "eng-USA" and "eng-GBR" keep both,
            // and "eng" and "eng-USA" keep both.
            for (String lang : voiceList) {
                boolean isContains = false;
                try {
                    for (int i = 0; i < array.length(); i++) {
                        String[] array_lang = array.getString(i).split("-");
                        String[] input_lang = lang.split("-");

                        if (array_lang.length == input_lang.length) {
                            if (array_lang.length == 1) {
                                if (array_lang[0].equals(input_lang[0])) {
                                    isContains = true;
                                    break;
                                }
                            } else if (array_lang.length > 1) {
                                if (array_lang[0].equals(input_lang[0]) && array_lang[1].equals(input_lang[1])) {
                                    isContains = true;
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!isContains) {
                    array.put(lang);
                }
            }

            try {
                json.put("result", "success");
                // The array is stored as a string, not as a nested array, so readers must parse it
                // a second time.
                json.put("data", array.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Any code other than pass, including missing data, is stored as "failed".
            try {
                json.put("result", "failed");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Log.e("TTSInit", "voice_config:" + json.toString());
        // Overwrites any earlier config for any engine.
        Prefs.putString(context, "voice_config", json.toString());
        return result;
    }

	/**
	 * Shown until the user presses either button, which sets show_no_tts_tip. The settings screen
	 * opens only if initTTS supplied a class.
	 */
	public void showNoTtsTip(final Context context, boolean showingSetting) {
        // Once either button sets the flag, the tip never shows again, because nothing here resets
        // it.
        if (!Prefs.getBoolean(context, "show_no_tts_tip", false)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.ttslib_tip);
			builder.setMessage(R.string.ttslib_no_tts_engine);
            builder.setPositiveButton(showingSetting ? R.string.ttslib_setting : R.string.ttslib_OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Prefs.putBoolean(context, "show_no_tts_tip", true);
                    // This if guards only the try block that follows. The pref above is written
                    // either way.
                    if (settingsActivityClass != null)
					try {
						Intent i = new Intent(context, settingsActivityClass);
						context.startActivity(i);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
						// When the settings screen cannot be opened, the no-engine text is reused
						// as a toast.
						Toast.makeText(context, context.getString(R.string.ttslib_no_tts_engine), Toast.LENGTH_LONG).show();
					}
				}
			});
			builder.setNegativeButton(R.string.ttslib_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Prefs.putBoolean(context, "show_no_tts_tip", true);
                }
			});
			builder.create();
			builder.show();
		}
	}
	
	/**
	 * The current init dialog, shared by showInitDialog, showFakeProgress and the handler. Each
	 * new dialog replaces this reference.
	 */
	private AlertDialog dialog;



    /**
     * Created with the no-arg constructor, so it binds to the Looper of the thread that first
     * builds the singleton. That thread must have a Looper (normally the main thread) for message
     * 0 to reach the dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 0 is handled. FakeProgressRunnable sends it when its run ends without
            // an interrupt.
            switch (msg.what) {
                case 0:
                    updateProgress(100);
                    dismissInitDialog();
                    break;
            }
        }
    };

    /**
     * Needs a live Activity. The dialog cannot be dismissed by back or outside touch, only by
     * Cancel, which shuts the engine and interrupts fake progress.
     */
    private void showInitDialog() {
        Activity activity = getActivity();
        if(activity != null) {
            // Any earlier init dialog is closed first, so a second init does not leave an old one
            // on screen.
            dismissInitDialog();

            try {
		dialog = new AlertDialog.Builder(activity).setTitle(R.string.ttslib_initialize_tts)
				.setView(R.layout.ttslib_dialog_cancelableprogress)
				.setPositiveButton(R.string.ttslib_cancel, new DialogInterface.OnClickListener() {

                    @Override
					public void onClick(DialogInterface dialog, int which) {
						// Nulling the engine means the next getTts builds a fresh one. The
						// interrupt stops fake progress before it can post message 0.
						if (tts != null) {
							tts.shutdown();
							tts = null;
						}
						if (fakeProgressThread != null) {
							fakeProgressThread.interrupt();
							fakeProgressThread = null;
						}

                        TtsAnalytics.sendSampledEvent(appContext, "TTS", "初始化对话框", "点击Cancel", 100);
					}
				})
				.setCancelable(false)
				.create();


			// Showing a dialog on a finishing Activity would fail. The dialog is still stored in
			// the field even when it is not shown.
			if (!activity.isFinishing()) {
				dialog.show();
                    TtsAnalytics.sendSampledEvent(appContext, "TTS", "初始化对话框", "弹出", 100);
			}
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}
	
	private void dismissInitDialog() {
		try {
		if (dialog != null && dialog.isShowing()) {
            CrashLogger.appendLog(appContext, "--fakeprogress set 100 3--");
			dialog.dismiss();
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Touches views, so it must run on the UI thread. The label reads "progress/max", with max
	 * taken from the bar.
	 */
	private void updateProgress(int progress) {
		// Both views come from the custom dialog layout. For example, progress 5 with the default
		// max of 100 gives the label "5/100".
		if (dialog != null && dialog.isShowing()) {
			ProgressBar bar = ((ProgressBar) dialog.findViewById(R.id.progress));
			bar.setProgress(progress);
			((TextView) dialog.findViewById(R.id.progress_number))
					.setText(String.format("%1d/%2d", progress, bar.getMax()));
		Log.e("TTSInit", "progress="+progress);
        }
    }

    /**
     * Called on the UI thread from InitListener, after init has ended with any outcome.
     */
    private void notifyReady() {
        if (callback != null) callback.onReady();
    }

    /**
     * Hides any previous dialog first, so at most one loading dialog exists.
     */
    protected void showLoading() {
        hideLoading();

        if (!silent) {
        try {
            Activity activity = getActivity();
            if(activity != null && !activity.isFinishing()) {
                Log.v("testTTS", "showLoading context=" + activity.toString());

                loadingDialog = new ProgressDialog(activity);
                loadingDialog.setMessage(appContext.getString(R.string.ttslib_loading));
                // Unlike the init dialog, this loading dialog can be closed with back.
                loadingDialog.setCancelable(true);
                loadingDialog.setIndeterminate(true);
                loadingDialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        }
	}

    /**
     * The field is cleared only when the dialog was showing. One that was created but is hidden
     * keeps its reference.
     */
    protected void hideLoading() {
		try {
			Log.v("testTTS", "hideLoading indeterminateProgressDialog != null ?" + (loadingDialog != null));
			if (loadingDialog != null && loadingDialog.isShowing()) {
				Log.v("testTTS", "hideLoading indeterminateProgressDialog.isShowing() ?" + loadingDialog.isShowing());
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
		Log.e("audiofocus", "TTSUTils focusChange=" + focusChange);
    }

    /**
     * The current fake progress runnable and its thread. getTts sets both when not silent,
     * destroy() clears both, and the Cancel buttons clear the thread.
     */
    private FakeProgressRunnable fakeProgress;
    private Thread fakeProgressThread;
    private ProgressDialog loadingDialog;

    /**
     * From API 14, builds the engine directly when silent or an engine is already saved, and
     * otherwise asks the user to pick one. Older releases go through the voice-data check instead.
     */
    public void initTTS(Class<?> settingsActivityClass) {
        Log.v("TTSInit", "start initTTS");
        this.settingsActivityClass = settingsActivityClass;
        // getTts and showEngineChooser both call hideLoading at their end, so this spinner covers
        // only the synchronous part of setup.
        showLoading();

        // API 14 is where getEngines and the engine-name TextToSpeech constructor exist. Older
        // releases go through the check intent instead.
        if (Build.VERSION.SDK_INT >= 14) {
            String engineName = Prefs.getString(appContext, "tts_engine_name", "");
            if (silent || !TextUtils.isEmpty(engineName)) {
                Log.e("TTSInit", "getTTS");
                getTts();
            } else {
                // The application context is passed, but the chooser dialog itself attaches to the
                // held Activity. Without one, no dialog is shown.
                showEngineChooser(appContext);
            }
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                // The empty engine string makes startCheckTTS target the first installed engine.
                checkTTS(activity, "");
            }
        }
    }

    /**
     * Deletes matching sound files off the UI thread. Any failure is only logged.
     */
    public static void clearCacheFiles(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null result from listCacheFiles makes the loop throw. The catch takes it,
                    // so nothing is deleted.
                    File[] fileList = listCacheFiles(context);
                    for (File file : fileList) {
                        // The result of delete is ignored, so a file that cannot be deleted just
                        // stays.
                        file.delete();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    
    /**
     * Engine init result. The work moves to a fresh thread. Stopping fake progress first lets the
     * bar animate to 100 whatever the outcome.
     */
    private class InitListener implements TextToSpeech.OnInitListener {

        @Override
        public void onInit(final int status) {
            // Language checks and the service start run on this new thread, off the thread that
            // delivered the callback.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (fakeProgress != null)
                        fakeProgress.setStopped(true);
                    if (status == TextToSpeech.SUCCESS) { // 初始化成功
                        Log.e("TTSInit", "finish");
                        try {
                            // tts can already be null here if destroy() or a Cancel button ran
                            // between the build and this callback.
                            if (tts != null) {
                                String voiceLanguage = Prefs.getString(appContext, "voice_language", "");
                                Locale locale = LocaleUtils.parseLocale(appContext, voiceLanguage);

                                // Same lock as destroy(), so the engine cannot be shut down
                                // halfway through choosing its language.
                                synchronized (ttsLock) {
                                    int ret = tts.isLanguageAvailable(locale);

                                    if (ret == TextToSpeech.LANG_AVAILABLE ||
                                            ret == TextToSpeech.LANG_COUNTRY_AVAILABLE ||
                                            ret == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
                                        tts.setLanguage(locale);
                                        tts.setSpeechRate(1.0f);
                                        tts.setPitch(1.0f);
                                        Log.e("TTSInit", "TTSCanUse11");
                                        // This line and its twin in the English branch are the
                                        // only places that turn speaking on. Until one of them
                                        // runs, speak calls do nothing.
                                        TtsManager.getInstance().setTtsEnabled(appContext, true);
                                        // The flag passed is false when the saved locale was
                                        // usable, and true when the English fallback path was
                                        // taken (even if English is also missing).
                                        TtsManager.getInstance().refreshVoices(appContext, false);
                                        Log.e("TTSInit", "success:" + locale.getLanguage());
                                    } else {
                                        ret = tts.isLanguageAvailable(Locale.ENGLISH);
                                        if (ret == TextToSpeech.LANG_AVAILABLE ||
                                                ret == TextToSpeech.LANG_COUNTRY_AVAILABLE ||
                                                ret == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
                                            tts.setLanguage(Locale.ENGLISH);
                                            tts.setSpeechRate(1.0f);
                                            tts.setPitch(1.0f);
                                            Log.e("TTSInit", "TTSCanUse22");
                                            TtsManager.getInstance().setTtsEnabled(appContext, true);
                                            Log.e("TTSInit", "use default:" + Locale.ENGLISH);
                                        }
                                        // Runs whether or not English was available, so voices are
                                        // refreshed even when speaking stays off.
                                        TtsManager.getInstance().refreshVoices(appContext, true);
                                    }
                                }

                                // Background sound synthesis starts only with storage write
                                // permission and while enableSynthesis is true.
                                if (hasStoragePermission() && enableSynthesis) {
                                    // Started with the application context, so no Activity needs
                                    // to be alive.
                                    Intent intent = new Intent(appContext, SynthesizeAllTtsSoundsService.class);
                                    appContext.startService(intent);
                                }

                                if (silent) {
                                }

                                Log.v("TTSInit", "TTSInit End time=" + System.currentTimeMillis());
                            } else {
                                if (silent) TtsAnalytics.sendEvent(appContext, "TTS-silent", "初始化", "失败-tts=null");
                                TtsAnalytics.sendEvent(appContext, "TTS", "初始化", "失败-tts=null");
                            }
                        } catch (Exception e) {
                            TtsAnalytics.sendException(appContext, "Exception-1", e, false);
                            String msg = "";
                            if (!TextUtils.isEmpty(e.getMessage())) msg = e.getMessage();
                            if (silent) TtsAnalytics.sendEvent(appContext, "TTS-silent", "初始化", "失败-ex=" + msg);
                            TtsAnalytics.sendEvent(appContext, "TTS", "初始化", "失败-ex=" + msg);
                        }

			} else {
				// On a non-success status, speaking stays off as getTts left it.
				Log.e("TTSInit", "failed");
                            if (silent) TtsAnalytics.sendEvent(appContext, "TTS-silent", "初始化", "失败-status=" + status);
                            TtsAnalytics.sendEvent(appContext, "TTS", "初始化", "失败-status=" + status);
                        }

                        // Set on every outcome, including failure and exceptions. It means "init
                        // ended", not "init succeeded".
                        initFinished = true;

                        // ReadyCallback only fires when not silent and an Activity is still held.
                        // Silent initialisation never calls it.
                        if (!silent) {
                                Activity activity = getActivity();
                                if (activity != null) {
                                    // The post to the UI thread lets the callback touch views.
                                    activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
                                            if (fakeProgress != null)
								fakeProgress.setStopped(true);
                                            notifyReady();
							}
						});
                                }
                        }

                }
            }).start();
        }
    }


    /**
     * Runs to 80 over about 141 s: steps 1-19 sleep 1 s, 20-39 sleep 1.5 s, 40-59 sleep 2 s, 60-80
     * sleep 2.5 s (19 + 30 + 40 + 52.5). Stopping it makes the bar finish in four quick 100 ms
     * steps.
     */
    private class FakeProgressRunnable implements Runnable {
        /**
         * The bar stops at 80, so the last fifth appears only when init ends and stops the
         * runnable.
         */
        private final int maxProgress = 80;
        private int progress = 0;
        private volatile boolean stopped = false;

        public int getProgress() {
            return progress;
        }

        public void setStopped(boolean stopped) {
            this.stopped = stopped;
        }

        public boolean isStopped() {
            return stopped;
        }

        private int lastProgress = 0;

        @Override
        public void run() {
            try {
                if (!Thread.currentThread().isInterrupted()) {
					// The count goes up before the sleep, so the first value shown is 1, after one
					// second.
					while (progress < maxProgress && !stopped) {
                        progress++;

                        // The band depends on the value just counted. For example, 19 sleeps 1 s
                        // and 20 sleeps 1.5 s.
                        if (progress < 20) {
                            Thread.sleep(1000);
                        } else if (progress >= 20 && progress < 40) {
                            Thread.sleep(1500);
                        } else if (progress >= 40 && progress < 60) {
                            Thread.sleep(2000);
                        } else {
                            Thread.sleep(2500);
                        }

                        // If the Activity is gone, that step's UI update is skipped, but counting
                        // goes on.
                        final Activity act = getActivity();
						if (act != null)
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
                                    updateProgress(progress);
							}
						});
                        // Base for the finishing steps. When the loop exits, progress equals
                        // lastProgress, because both change together in each pass.
                        lastProgress = progress;
					}

					// When this is false, the loop ended at 80. The bar shows 80 until the handler
					// sets 100.
					if (stopped) {
						// The first three steps each add a quarter of the remaining gap, then the
						// last step forces 100. With lastProgress 20 that is 40, 60, 80, 100; with
						// 0 it is 25, 50, 75, 100. Integer division never overshoots because
						// lastProgress is at most 80.
						for (int i = 0; i < 4; i++) {
							if (i < 3) {
                                progress += (100 - lastProgress) / 4;
                            } else {
                                progress = 100;
                            }

							final Activity act = getActivity();
							if (act != null)
                                act.runOnUiThread(new Runnable() {
									@Override
									public void run() {
                                            updateProgress(progress);
									}
								});
                            // Four steps of 100 ms, so the finish takes about 0.4 s.
                            Thread.sleep(100);
                        }
					}
                    CrashLogger.appendLog(appContext, "--fakeprogress set 100--" + String.valueOf(appContext));
                    // Reached whether the run was stopped or simply hit 80. The handler then shows
                    // 100 and dismisses the init dialog. An interrupt skips this, so a cancelled
                    // run never posts the message.
                    handler.sendEmptyMessage(0);
                }
            } catch (InterruptedException e) {
				// Restores the interrupt flag. The thread then ends without sending message 0.
				Thread.currentThread().interrupt();
            } catch (Exception e) {
				e.printStackTrace();
			}
        }

    }

    /**
     * Also turns generated-sound playback on or off to match the result.
     */
    public boolean isTtsConfigured() {

        String voiceConfig = Prefs.getString(appContext, "voice_config", "");
        String engineName = Prefs.getString(appContext, "tts_engine_name", "");
        // All three must hold. For example, a saved engine plus a stored "failed" config counts as
        // configured if sounds are generated, because only emptiness is checked.
        boolean configured = !TextUtils.isEmpty(voiceConfig) && !TextUtils.isEmpty(engineName) && TtsFiles.isSoundsGenerated(appContext);
        TtsManager.getInstance().setGenSoundsEnabled(appContext, configured);
        return configured;
    }


    /**
     * Same as speakWithCallback with no callback.
     */
    public void speak(Context context, String text, boolean isClearOld) {
        speakWithCallback(context, text, isClearOld, null);
    }

    /**
     * The lowercased text is both what is spoken and the utterance id. Null or empty text speaks
     * "". getTts() may start engine init here, and nothing is spoken until the enabled flag is set
     * by a successful init.
     */
    public void speakWithCallback(final Context context, String text, boolean isClearOld, final SpeakCallback speakCallback) {
        String utteranceId = "";
		if (!TextUtils.isEmpty(text)){
			// The no-argument toLowerCase uses the default locale. For example, "Start Now" is
			// spoken as, and identified by, "start now".
			utteranceId = text.toLowerCase();
		}
		// getTts always ends with hideLoading, so each speak call also closes a loading dialog
		// that is showing.
		TextToSpeech tts = getTts();
		// While init is running or has failed, the call does nothing and speakCallback is never
		// called.
		if (tts != null && TtsManager.getInstance().isTtsEnabled(context)) {
			try {
				int ret;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// API 21 and later take a Bundle plus a separate utterance id. Older releases
					// take the id through the params map.
					ret = tts.speak(utteranceId, (isClearOld ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD), null, utteranceId);
				} else {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
					ret = tts.speak(utteranceId, (isClearOld ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD), params);
				}

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					Log.e("TTSUtils", "-ICE_CREAM_SANDWICH_MR1-");
					// The engine holds one listener, and each call replaces it. Only the latest
					// call's speakCallback hears completions, including those of utterances queued
					// earlier.
					tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {

						@Override
						public void onStart(String utteranceId) {
							Log.e("TTSUtils", "onStart " + utteranceId);
							speaking = true;
							updateAudioFocus(true);
						}

						@Override
						public void onDone(String utteranceId) {
							Log.e("TTSUtils", "onDone " + utteranceId);
							speaking = false;
							updateAudioFocus(false);
							if (speakCallback != null) {
								speakCallback.onSpeakFinished(utteranceId);
							}
						}

						// Errors are reported to the callback as done, so callers cannot tell a
						// failed utterance from a finished one.
						@Override
						public void onError(String utteranceId) {
							Log.e("TTSUtils", "onError " + utteranceId);
							speaking = false;
							updateAudioFocus(false);
							if (speakCallback != null) {
								speakCallback.onSpeakFinished(utteranceId);
							}
						}
					});
				} else {
					Log.e("TTSUtils", "-ICE_CREAM_SANDWICH_MR1111-");
					// This listener has no start event, so on these releases speaking is never set
					// to true and audio focus is never requested.
					tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
						@Override
						public void onUtteranceCompleted(String utteranceId) {
							Log.e("TTSUtils", "onUtteranceCompleted " + utteranceId);
							speaking = false;
							updateAudioFocus(false);
							if (speakCallback != null) {
								speakCallback.onSpeakFinished(utteranceId);
							}
						}
					});
				}

				// The listener is installed even when the request was rejected. A non-success
				// result is only reported to sampled analytics.
				if (ret != TextToSpeech.SUCCESS) {
                    TtsAnalytics.sendSampledEvent(context, "体检单", "tts播放", "失败-tts", 1000);
				}
				Log.e("TTSInit", "speak:" + text + "/" + (ret == TextToSpeech.SUCCESS));
            } catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
        }
    }
    
    /**
     * Entry point for the request-code-2 result. A failed or empty check hides loading and may
     * show the no-engine tip. A passing one builds the engine.
     */
    public boolean checkTTSFinished(Context context, int resultCode, Intent data) {
        Log.e("TTSInit", "checkTTSFinished start");
        // The result is saved before the branch, so a failed check also stores "failed" and stops
        // requestVoiceConfig from asking again.
        boolean voiceConfigResult = saveVoiceConfig(context, resultCode, data);
        if (!voiceConfigResult) {
            hideLoading();
            if (!silent)
                showNoTtsTip(context, true);
        } else {
            // Builds the engine from the saved name. This is the path that ends the voice-data
            // check flow.
            getTts();
        }
        Log.e("TTSInit", "checkTTSFinished end");
        return voiceConfigResult;
    }
    
    /**
     * If speaking is enabled, the test runs now. Otherwise the engine is rebuilt and the test
     * waits for onReady, which clears the callback after one use. In silent mode onReady never
     * fires.
     */
    public void speakTest(final String text) {
        Log.v("testTTS", "text=" + text);
        if (TtsManager.getInstance().isTtsEnabled(appContext)) {
            new TestSpeakTask().execute(text);
        } else {
            // destroy() turns speaking off, so the rebuilt engine speaks only after its
            // InitListener turns it back on.
            destroy();
            getTts();
            // The callback is installed after getTts starts the build. InitListener reads it
            // later, on the UI thread, through notifyReady.
            callback = new ReadyCallback() {
                @Override
                public void onReady() {
                    new TestSpeakTask().execute(text);
                    callback = null;
                }
            };
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground off it. The trailing
     * 1.5 s sleep keeps the loading dialog up while the phrase starts playing, before asking
     * whether it was heard.
     */
    private class TestSpeakTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
			//显示加载ProgressDialog
            Log.v("testTTS", "showLoading");
            showLoading();
		}

		@Override
        protected Void doInBackground(String... strings) {
            if (strings != null && strings.length >= 1) {
                Log.v("testTTS", "doInBackground-" + System.currentTimeMillis());
                // getTts is synchronized, so calling it from this background thread shares the
                // same engine as the UI thread.
                TextToSpeech tts = getTts();
                if (tts != null && TtsManager.getInstance().isTtsEnabled(appContext)) {
                    // No utterance id is passed with this call.
                    tts.speak(strings[0], TextToSpeech.QUEUE_FLUSH, null);
                    Log.v("TTSInit", "speak test tts text:" + strings[0]);
                } else {
                    // When speaking is not enabled, the task waits 3 s and then speaks anyway if
                    // an engine exists, without checking the enabled flag again.
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (tts != null) {
                        tts.speak(strings[0], TextToSpeech.QUEUE_FLUSH, null);
                    }
                }
            }
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.v("testTTS", "doInBackground--" + System.currentTimeMillis());
            return null;
		}

        @Override
        protected void onPostExecute(Void aVoid) {
            onFinish(aVoid);
        }

        /**
         * Runs on the UI thread after the background wait, so the result dialog appears after
         * playback has started.
         */
        protected void onFinish(Void aVoid) {
			//隐藏ProgressDialog
            hideLoading();
            showTestResultDialog();
            Log.v("testTTS", "hideLoading");
        }

	}

    public interface ReadyCallback {
        public void onReady();
    }

    /**
     * Yes only closes the dialog. No opens the not-heard dialog, which offers a store search or
     * the engine chooser.
     */
    public void showTestResultDialog() {
		try {
            Activity activity = getActivity();
            if(activity != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.ttslib_test_result_tip);
                builder.setPositiveButton(R.string.ttslib_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
			    dialog.dismiss();

                    }
                });
                builder.setNegativeButton(R.string.ttslib_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showNotHearDialog();
                    }
                });
                builder.create();
                builder.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	private void showNotHearDialog() {
		try {
            NoHearDialog dialog = new NoHearDialog();
            // Both buttons use the application context, so the store intent needs the new-task
            // flag that openPlayStore sets.
            dialog.setDownloadListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TtsAnalytics.sendEvent(appContext, "听不见声音", "点击更多TTS引擎", "");
                    openPlayStore(appContext);
                }
            });
            dialog.setSelectListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TtsAnalytics.sendEvent(appContext, "听不见声音", "点击选择TTS引擎", "");
                    showEngineChooser(appContext);
                }
            });

            Activity activity = getActivity();
            // The support fragment manager is needed, so nothing is shown unless the held Activity
            // is an AppCompatActivity. Any exception is swallowed.
            if(activity != null && activity instanceof AppCompatActivity) {
                dialog.show(((AppCompatActivity) activity).getSupportFragmentManager(), "TTSLibNotHearDialog");
            }
        } catch (Exception e) {

        }
    }

    /**
     * Stops the synthesis service before the engine changes. Picking an engine tears down the
     * current one, clears generated sounds and the saved language, saves the choice, then re-runs
     * the data check from the Activity the chooser is shown on.
     */
    public void showEngineChooser(final Context context) {
        // The synthesis service is stopped first, so it does not keep making sounds with an engine
        // that may be replaced.
        context.stopService(new Intent(context, SynthesizeAllTtsSoundsService.class));
        TextToSpeech tmpTts = new TextToSpeech(context, null);
        if (tmpTts == null) return;
        final List<TextToSpeech.EngineInfo> engines = tmpTts.getEngines();
        int len = engines.size();
        // With no engines, no dialog is shown. The method just shuts the temporary engine and
        // hides loading.
        if (len > 0) {
            String[] array = new String[len];
            for (int i = 0; i < len; i++) {
                array[i] = engines.get(i).label;
            }
            Activity activity = getActivity();
            if(activity != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.ttslib_tts_engine_list_title);
                // -1 means no row is preselected.
                builder.setSingleChoiceItems(array, -1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TextToSpeech.EngineInfo info = engines.get(which);
                        Log.e("TTSInit", "TTS Engine change from=" + Prefs.getString(context, "tts_engine_name", "") + ",to=" + info.name);
                        destroy();
                        // Sounds made by the old engine are dropped so they are not played with
                        // the new one.
                        SoundPlayer.getInstance(context).clearSounds();
                        clearVoiceLanguage(context);
                        Prefs.putString(context, "tts_engine_lable", info.label);
                        Prefs.putString(context, "tts_engine_name", info.name);
                        Prefs.putBoolean(context, "is_selected_preferred_tts_engine", true);

                        // Called for its side effect of recomputing the generated-sound flag.
                        // voice_config still holds the old engine's data at this point.
                        isTtsConfigured();
                        TtsAnalytics.sendEvent(context, "TTS", "Engine", info.name);

                        showLoading();
                        // The check result reaches checkTTSFinished through the host's
                        // onActivityResult, and that builds the new engine.
                        checkTTS(activity, info.name);
                        dialog.dismiss();
                    }
                });
                builder.create();
                builder.show();
            }
        }
        // The temporary engine is shut down while the dialog may still be open. The click handler
        // only uses the captured engine list.
        tmpTts.shutdown();
        hideLoading();
    }

    /**
     * An empty stored config makes the JSONObject parse throw, so it ends in the outer catch. That
     * catch, like a "failed" result, opens the voice-data installer.
     */
    public void showVoiceChooser(final Context context, final DialogInterface.OnClickListener listener) {
        String voiceConfig = Prefs.getString(context, "voice_config", "");

        try {
            JSONObject obj = new JSONObject(voiceConfig);
            if (voiceConfig.equals("") || obj.getString("result").equals("failed")) {
                try {
                    Intent i = new Intent();
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
                    context.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getString(R.string.ttslib_no_tts_engine), Toast.LENGTH_LONG).show();
                }
                return;
            }

            final String oldLang = Prefs.getString(context, "voice_language", "");
            try {
                // data holds the array string written by saveVoiceConfig, so it is parsed a second
                // time here.
                final JSONArray voices = new JSONArray(obj.getString("data"));

                int index = -1;
                String[] items = new String[voices.length()];

                // Items show in the system locale, and the saved language is preselected. For
                // example, "en-US" becomes English - United States, and index stays -1 when
                // nothing matches.
                for (int i = 0; i < voices.length(); i++) {
                    String lang = voices.optString(i);

                    // Exact string compare against the saved value, so the preselected row appears
                    // only for an identical entry.
                    if (lang.equals(oldLang)) {
                        index = i;
                    }
                    String[] language = lang.split("-");
                    Locale systemLocale = context.getResources().getConfiguration().locale;

                    if (language.length == 1) {
                        items[i] = new Locale(language[0]).getDisplayLanguage(systemLocale);
                    } else if (language.length > 1) {
                        Locale locale = new Locale(language[0], language[1]);
                        items[i] = locale.getDisplayLanguage(systemLocale) + " - " + locale.getDisplayCountry(systemLocale);
                    } else {
                        // split drops trailing empty strings, so this branch covers entries made
                        // only of dashes. For example, "-" gives an empty array and a blank row.
                        items[i] = "";
                    }
                    Log.e("voice", i + "/" + items[i]);
                }

                Activity activity = getActivity();
                if(activity != null) {
                    new AlertDialog.Builder(activity)
                            .setSingleChoiceItems(items, index, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    try {
                                        // which indexes voices directly, because items were built
                                        // in the same order.
                                        Prefs.putString(context, "voice_language", voices.getString(which));
                                        TtsAnalytics.sendSampledEvent(context, "Setting", "点击切换tts语言", "" + voices.getString(which), 100);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // A language change rebuilds the engine so the new locale is
                                    // applied, and drops sounds made with the old one.
                                    destroy();
                                    getTts();
                                    SoundPlayer.getInstance(context).clearSounds();
                                    isTtsConfigured();

                                    if (listener != null) {
                                        // The caller's listener gets the same dialog and index,
                                        // after the engine has been rebuilt.
                                        listener.onClick(dialog, which);
                                    }
                                }
                            })
                            .show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed data is treated like a failed check: the voice-data installer is
                // opened.
                try {
                    Intent i = new Intent();
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
                    context.startActivity(i);
                } catch (ActivityNotFoundException e1) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

            try {
                Intent i = new Intent();
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
                context.startActivity(i);
            } catch (ActivityNotFoundException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Active only when the speaker_enable_request_audio_focus pref is on. Focus is requested once
     * per speaking run, as transient with ducking, and abandoned only if it was granted.
     */
    private void updateAudioFocus(boolean newState) {
        // Off by default. With the pref off, focus is never requested or abandoned.
        if (Prefs.getBoolean(appContext, "speaker_enable_request_audio_focus", false)) {
            if (newState && !audioFocusRequested) {
                // Asks for transient focus on the music stream, so other audio may duck rather
                // than stop. The flag records only a granted request.
                audioFocusRequested = (audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
            } else if (!newState && audioFocusRequested) {
                audioManager.abandonAudioFocus(this);
                audioFocusRequested = false;
            }
        }
    }

    /**
     * Exact name match only. Returns null for an empty name, an empty list or no match.
     */
    TextToSpeech.EngineInfo findEngine(String engineName, List<TextToSpeech.EngineInfo> engineInfos) {
        if (!TextUtils.isEmpty(engineName) && engineInfos.size() >= 1) {
            for (TextToSpeech.EngineInfo info : engineInfos) {
                // Entries with an empty name are skipped, so they never match.
                if (!TextUtils.isEmpty(info.name) && engineName.equals(info.name)) {
                    return info;
                }
            }
        }
        return null;
    }

    private boolean hasStoragePermission() {
        // Only write access to external storage is checked. A null appContext counts as no
        // permission.
        return appContext != null && android.support.v4.content.ContextCompat.checkSelfPermission(appContext, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Matches files whose name, with ".stts" removed, is exactly 32 characters and has no spaces.
     * Returns null when the sound folder is not a directory or lookup throws.
     */
    private static File[] listCacheFiles(Context context) {
        File[] result = null;
        try {
            // If the folder path is null, building the File throws, the catch takes it, and the
            // method returns null.
            String dir = TtsFiles.findSoundFolder(context);
            File uf = new File(dir);

            if (uf != null && uf.isDirectory()) {
                result = uf.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File file, String fileName) {
                        if (!TextUtils.isEmpty(fileName)) {
                            // replace removes every ".stts", not just a suffix. So a 32-character
                            // name with no extension also matches, and "a.sttsb" becomes "ab".
                            String str = fileName.replace(".stts", "");
                            return !str.contains(" ") && str.length() == 32;
                        } else {
                            return false;
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Rebuilds the init dialog on the current Activity while fake progress is still running, for
     * example after the Activity was recreated. Nothing is shown once progress has stopped.
     */
    public void showFakeProgress() {
        try {
            Activity activity = getActivity();
            if (activity != null) {
                Log.e("TTSInit", "fakeProgressRunnable != null returns " + (fakeProgress != null));
                if(fakeProgress != null && !fakeProgress.isStopped()) {
                    // This update targets the previous dialog, if it is still showing, before the
                    // reference is replaced below.
                    updateProgress(fakeProgress.getProgress());

                    if (!activity.isFinishing() && !fakeProgress.isStopped()) {
                        // Same layout and Cancel behaviour as showInitDialog. The new bar shows
                        // the layout's starting value until the next fake progress step updates
                        // it.
                        dialog = new AlertDialog.Builder(activity).setTitle(R.string.ttslib_initialize_tts)
                                .setView(R.layout.ttslib_dialog_cancelableprogress)
                                .setPositiveButton(R.string.ttslib_cancel, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (tts != null) {
                                            tts.shutdown();
                                            tts = null;
                                        }
                                        if (fakeProgressThread != null) {
                                            fakeProgressThread.interrupt();
                                            fakeProgressThread = null;
                                        }

                                        TtsAnalytics.sendSampledEvent(appContext, "TTS", "初始化对话框", "点击Cancel", 100);
                                    }
                                })
                                .setCancelable(false)
                                .create();

                        dialog.show();
                        TtsAnalytics.sendSampledEvent(appContext, "TTS", "初始化对话框", "弹出", 100);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
