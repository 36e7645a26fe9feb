/*
 * Builds the lock's security settings screen: toggling the PIN requirement, haptic feedback, the
 * PIN delay and PIN recovery. onCreate picks an opaque theme when the launching intent carries the
 * "fromSmartLocker" extra and a translucent wallpaper theme otherwise, loads the pref_security
 * XML, then calls init, which wires the checkbox listeners. On Ice Cream Sandwich and later it
 * also lays its own title bar over the list. The PIN, emergency PIN and recovery email are read
 * and committed through CryptoPreferences, which lives from init until onDestroy, while plain
 * settings go through Pref. Enabling the PIN runs a create-and-confirm dialog pair and then asks
 * for a recovery email; disabling it needs the current PIN or the emergency PIN.
 */
package fenrelia.locker.preferences;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fenrelia.library.tool;
import fenrelia.locker.CalendarHelper;
import fenrelia.locker.PinManager;
import fenrelia.locker.R;
import fenrelia.locker.RecoveryPin;
import fenrelia.logger.Log;

import java.util.WeakHashMap;

/**
 * This activity represents the Preference Activity
 */
@SuppressLint("InflateParams")
public class SecurityPreferences extends PreferenceActivity {
    /**
     * Tag for log lines and for the Log.Meter timing laps taken during onCreate.
     */
    private static final String TAG = "LockPreferences";
    /**
     * Created in init, reloaded in onResume, destroyed and set to null in onDestroy; every PIN and
     * email dialog reads and commits through this one instance.
     */
    private CryptoPreferences mCryptoPreferences;
    /**
     * Only created on Ice Cream Sandwich and later; addTitle and setFitSystemWindow read its
     * padding, so both are only reached from that branch.
     */
    private FrameLayout fl;
    /**
     * Inflated in addTitle; its measured height becomes part of the list's top padding in
     * setFitSystemWindow.
     */
    private RelativeLayout titlebar;
    /**
     * Defaults to true and is cleared only for launches flagged fromSmartLocker; it selects the
     * wallpaper themes and white title text, and skips icon tinting.
     */
    private boolean translucent = true;

    /**
     * True only when the launching intent's extras carry fromSmartLocker set to true.
     */
    private boolean fromSmartLocker = false;

    /**
     * This listener refresh preference summaries whenever a setting is changed
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener
            sharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        // Kept in a field so that onPause can unregister the same instance that onResume
        // registered.
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // The changed key is ignored; every summary is recomputed on each change.
            refreshSummaries();
        }
    };

    @SuppressLint("CommitPrefEdits")
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts the timer whose laps are logged before init, after init and at the end of
        // onCreate.
        Log.Meter.start(TAG);
        try {
            // Missing extras leave the flag false, so the default is the translucent wallpaper
            // look; any NullPointerException while reading falls back to that too.
            fromSmartLocker = getIntent().getExtras() != null && getIntent().getExtras().getBoolean("fromSmartLocker", false);
        } catch (NullPointerException e) {
            fromSmartLocker = false;
        }

        if (fromSmartLocker) {
            translucent = false;
        }

        // sceglie il tema in base alla versione di Android
        if (!translucent) {
            // The theme has to be chosen before super.onCreate so that the window is built with
            // it.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                setTheme(android.R.style.Theme_Material_Light_NoActionBar);

            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                setTheme(android.R.style.Theme_Holo_Light_NoActionBar);

            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // Only this API range keeps an action bar; its up button is handled as
                // android.R.id.home in onOptionsItemSelected.
                setTheme(android.R.style.Theme_Holo_Light_DarkActionBar);
                // Show the Up button in the action bar.
                if (getActionBar() != null) {
                    getActionBar().setIcon(new ColorDrawable(Color.TRANSPARENT));
                    getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.titleBackground)));
                    getActionBar().setDisplayHomeAsUpEnabled(true);
                }

            } else {
                setTheme(android.R.style.Theme_Light);
            }

        } else {

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // Wallpaper themes let the home screen wallpaper show through the transparent list
                // set below.
                setTheme(android.R.style.Theme_Material_Wallpaper_NoTitleBar);

            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                setTheme(android.R.style.Theme_Holo_Wallpaper_NoTitleBar);

            } else {
                setTheme(android.R.style.Theme_Wallpaper_NoTitleBar);

            }
        }

        // Called only after setTheme, which is why the theme choice comes first.
        super.onCreate(savedInstanceState);
        // carica l'xml
        addPreferencesFromResource(R.xml.pref_security);

        // A transparent list and container let the window background or wallpaper show through.
        setBackgroundColor(getListView(), Color.TRANSPARENT);

        if (translucent) {
            // Translucent mode makes both system bars translucent and dims the wallpaper with
            // black at alpha 0x88, about 53% opacity.
            tool.setTranslucentBars(getWindow(), getWindow().getDecorView(), getWindow().getDecorView());

            getWindow().getDecorView().setBackgroundColor(0x88000000);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // In opaque mode only the status bar is made translucent (KitKat and later); the
            // frame's fitsSystemWindows padding then keeps the title clear of it.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        Log.Meter.getLap(TAG, "pre init");
        // initializing
        init();
        Log.Meter.getLap(TAG, "post init");

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            // racchiude tutto in un framelayout
            fl = new FrameLayout(this);
            // The frame fills the whole window and draws nothing; it exists so the system can hand
            // it the bar insets as padding.
            fl.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            ((ViewGroup) getWindow().getDecorView()).addView(fl, ((ViewGroup) getWindow().getDecorView()).getChildCount() - 1);

            // With this set, the system applies the status and navigation bar insets to the frame
            // as padding, which addTitle and setFitSystemWindow then copy.
            fl.setFitsSystemWindows(true);

            // Must come after fl is created, because addTitle reads fl's top padding.
            addTitle(); //Aggiunge il titolo alla finestra
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    setFitSystemWindow();
                }
            };
            // Posted so that it runs after layout, when titlebar.getHeight() and the frame's inset
            // padding are real values rather than 0.
            fl.post(run);
        }
        Log.Meter.getLap(TAG, "fine");
        if (!translucent) {
            // Icons are tinted only in the opaque theme; the translucent theme keeps them as
            // drawn.
            colorIcons();
        }

        // When the delayPin resource is false the delay entry is removed, and because the calendar
        // summary code sits inside the delay check, refreshSummaries then skips both.
        if (!getResources().getBoolean(R.bool.delayPin))
            removePref("securitySystemDelay");
    }

    /**
     * Colors the view and one level of parent; for the preference list this also clears the
     * container behind it.
     */
    private void setBackgroundColor(View v, int color) {
        v.setBackgroundColor(color);
        if (v.getParent() != null && v.getParent() instanceof View) {
            ((View) v.getParent()).setBackgroundColor(color);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        // The home id comes from the up button enabled in the Ice Cream Sandwich branch of
        // onCreate.
        if (id == android.R.id.home) {
            finish();
            result = true;

        } else {
            result = super.onOptionsItemSelected(item);

        }
        return result;
    }

    /**
     * Takes a View so it can serve as a click handler; it only forwards to onBackPressed.
     */
    public void onBack(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Adds nothing to the default back behaviour.
        super.onBackPressed();
    }

    /**
     * Reloads the secure preferences and starts listening for setting changes.
     */
    @Override
    protected void onResume() {
        // Reloads before anything reads the store, so isPinSet and getPin reflect values changed
        // while the screen was paused.
        mCryptoPreferences.reload();
        super.onResume();

        SharedPreferences sp = Pref.getSharedPreferences(this);

        // Registered here and removed in onPause, so summaries refresh only while the screen is in
        // the foreground.
        sp.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);
    }

    /**
     * Stops listening for setting changes when leaving this window
     */
    @Override
    protected void onPause() {
        super.onPause();

        SharedPreferences sp = Pref.getSharedPreferences(this);

        // Pairs with the registration in onResume.
        sp.unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);
    }

    @Override
    protected void onDestroy() {
        // Nulled after destroy; any callback that touches mCryptoPreferences after this point
        // would throw.
        mCryptoPreferences.destroy();
        mCryptoPreferences = null;
        super.onDestroy();

    }

    /**
     * Add a title to the window
     */
    private void addTitle() {
        // Inflated with a null parent because it is attached straight to the decor view below, not
        // to the content.
        titlebar = (RelativeLayout)
                getLayoutInflater().inflate(R.layout.pref_title, null);

        TextView title = (TextView) titlebar.findViewById(R.id.title);
        if (translucent) {
            titlebar.setBackgroundResource(R.drawable.actionbar_line);
            title.setTextColor(Color.WHITE);

        } else {
            titlebar.setBackgroundResource(R.color.titleBackground);
            title.setTextColor(getResources().getColor(R.color.titleColor));

        }
        // Copies the frame's top inset into the title's top padding so its background reaches
        // behind the status bar; setFitSystemWindow repeats this once insets are applied.
        titlebar.setPadding(titlebar.getPaddingLeft(), fl.getPaddingTop(), titlebar.getPaddingRight(), titlebar.getPaddingBottom());
        titlebar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ((ViewGroup) getWindow().getDecorView()).addView(titlebar, ((ViewGroup) getWindow().getDecorView()).getChildCount());
    }

    private void setFitSystemWindow() {
        // android.R.id.list is the ListView that PreferenceActivity fills with the preferences.
        View list = findViewById(android.R.id.list);
        View listparent;
        // Padding goes on the list's container when there is one, and on the list itself
        // otherwise.
        listparent = (View) list.getParent();
        if (listparent == null)
            listparent = list;

        // The top padding is replaced, not added: for example a 56 px title and a 24 px status
        // inset give 80 px. Left, right and bottom add the frame's insets to what is already
        // there, so this runs once, from the posted runnable.
        listparent.setPadding(listparent.getPaddingLeft() + fl.getPaddingLeft(),
                titlebar.getHeight() + fl.getPaddingTop(),
                listparent.getPaddingRight() + fl.getPaddingRight(),
                listparent.getPaddingBottom() + fl.getPaddingBottom());

        // Reapplies the status bar inset to the title now that the frame has been laid out.
        titlebar.setPadding(titlebar.getPaddingLeft(), fl.getPaddingTop(), titlebar.getPaddingRight(), titlebar.getPaddingBottom());
    }

    /**
     * Goes back when the title is clicked.
     *
     * @param v The clicked view
     */
    public void onClick(View v) {
        // Only the title view triggers back navigation; clicks from other views are ignored.
        if (v.getId() == R.id.title)
            onBackPressed();
    }

    /**
     * This method set up preferences
     * during the activity creation.
     */
    private void init() {

        // Must exist before the listeners below, since the PIN checkbox reads isPinSet from it.
        mCryptoPreferences = new CryptoPreferences(getBaseContext());
        //Actions to do when hapticFeedback is selected.
        CheckBoxPreference hapticFeedback = (CheckBoxPreference) findPreference("securityFeedback");
        // Haptic feedback counts as on when it has never been stored.
        boolean hasSecurityFeedback = Pref.getBoolean(this, "securityFeedback", true);
        hapticFeedback.setChecked(hasSecurityFeedback);
        hapticFeedback.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Returning false keeps the framework from persisting the value; the listener
                // writes it through Pref and sets the checkbox by hand instead.
                boolean value = (boolean) newValue;
                Pref.set(getBaseContext(), "securityFeedback", value);
                ((CheckBoxPreference) preference).setChecked(value);
                return false;
            }
        });

        //Si preme sulla preferenza "si richiede il pin":
        CheckBoxPreference securitySystem = (CheckBoxPreference) findPreference(Pref.KEY_SECURITYSYSTEM);
        // The checkbox mirrors whether CryptoPreferences holds a PIN, not any stored boolean.
        boolean status = mCryptoPreferences.isPinSet();
        securitySystem.setChecked(status);
        // A click opens the removal dialog when a PIN exists and the creation dialog otherwise.
        securitySystem.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (mCryptoPreferences.isPinSet()) {
                    removePin();

                } else {
                    changePin(null);

                }
                // Returning false lets the default click handling continue, which tries to toggle
                // the checkbox and so reaches the change listener below.
                return false;
            }
        });
        // Always rejects the toggle, so the box changes only in the PIN dialogs' success paths.
        securitySystem.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // gestita dall'onclick
                return false;
            }
        });

        //aggiorna tutte le schede
        refreshSummaries();
    }


    /**
     * Hack to use primay color for icons
     **/
    private void colorIcons() {
        // Preference.setIcon needs API 11.
        if (Build.VERSION.SDK_INT >= 11) {
            // Maps each preference key to the icon resource to tint; it holds one entry.
            WeakHashMap<String, Integer> items = new WeakHashMap<>();
            items.put(Pref.KEY_SECURITYSYSTEM, R.drawable.ic_security_white_48dp);
            for (String key : items.keySet()) {
                Preference p = findPreference(key);
                if (p == null) {
                    // A missing key is logged and skipped rather than dereferenced.
                    Log.w(TAG, "Preference " + key + "not found");
                    continue;
                }
                Drawable d;
                // The theme-aware getDrawable(int) is used on Lollipop and later; earlier versions
                // go through Resources.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    d = getDrawable(items.get(key));
                else
                    d = getResources().getDrawable(items.get(key));

                if (d != null) {
                    // MULTIPLY turns the white icon pixels into the title color, while transparent
                    // pixels stay transparent.
                    d.setColorFilter(getResources().getColor(R.color.titleBackground), PorterDuff.Mode.MULTIPLY);
                    p.setIcon(d);
                }
            }
            items.clear();
        }
    }

    /**
     * This method takes care to refresh preference summaries.
     */
    private void refreshSummaries() {
        Preference preference;
        //Mostra summary dopo quanto si richiede il pin
        preference = findPreference("securitySystemDelay");
        if (preference != null) {
            // Delays in seconds, where index 0 means no delay; selectDelayValue builds the same
            // array, so the two must stay in step.
            int[] values = new int[]{0, 5, 15, 30, 60};
            String[] items = new String[values.length];
            items[0] = getString(R.string.none);
            for (int i = 1; i < items.length; i++) {
                // values[i] picks the plural form and also fills the number, for example 15
                // becomes the "15 seconds" form.
                items[i] = getResources().getQuantityString(R.plurals.calendar_template_seconds, values[i], values[i]);
            }
            int selector = Pref.getInt(this, "securitySystemDelay", 0);
            // tool.getIndex turns the stored seconds into a position in values; for example a
            // stored 30 gives index 3, whose label becomes the summary.
            int selected = tool.getIndex(values, selector);
            preference.setSummary(items[selected]);

            //Enable this only if calendar in compiled
            if (getResources().getBoolean(R.bool.hasCalendar)) {

                // Reached only when the delay preference exists and the calendar resource flag is
                // true.
                preference = findPreference("pref_calendar_selected");
                if (preference != null) {
                    CalendarHelper ch = new CalendarHelper(this);
                    int maxCalendar = CalendarHelper.getAllCalendars(this).size();
                    int activeCalendar = ch.getSelectedCalendars().size();
                    // The active count picks the plural form, and both counts fill the template,
                    // for example 2 active out of 5 calendars.
                    String newSummary = getResources().getQuantityString(
                            R.plurals.pref_calendar_selected_summary_template,
                            activeCalendar,
                            activeCalendar,
                            maxCalendar);
                    preference.setSummary(newSummary);
                    // Ties this entry to show_calendar, so it is disabled while that setting is
                    // off.
                    preference.setDependency("show_calendar");
                }
            }
        }
    }

    //Se l'utente deseleziona il blocco con pin, mandiamo un toast, e
    // lo cancelliamo dalle shared pref e settings
    private void removePin() {
        // When the stored PIN is empty, only the stored flag is cleared and no dialog is shown.
        if (mCryptoPreferences.getPin().equals("")) {
            Pref.set(this, Pref.KEY_SECURITYSYSTEM, false);

        } else {

            Builder b = tool.createBuilder(this);
            LayoutInflater inflater = b.create().getLayoutInflater();
            View v = inflater.inflate(R.layout.dialog_password, null, false);
            final EditText et = (EditText) v.findViewById(R.id.password);
            // The text is masked, and the input type asks for a numeric keypad.
            et.setTransformationMethod(PasswordTransformationMethod.getInstance());
            et.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);

            b.setTitle(R.string.insertPin);
            b.setView(v);
            // Cancel does nothing, so the PIN and the checkbox stay as they were.
            b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String insertedPin = et.getEditableText().toString();
                    // Either the normal PIN or the emergency PIN from resetPin's offline path is
                    // accepted.
                    if (!(insertedPin.equals(mCryptoPreferences.getPin()) || insertedPin.equals(mCryptoPreferences.getEmergencyPin()))) {
                        Toast.makeText(getApplicationContext(), R.string.wrongPin, Toast.LENGTH_SHORT).show();
                    } else {
                        // The PIN is removed and committed before the flag and the checkbox are
                        // cleared.
                        mCryptoPreferences.removePin();
                        mCryptoPreferences.commit();
                        Pref.set(SecurityPreferences.this, Pref.KEY_SECURITYSYSTEM, false);
                        ((CheckBoxPreference) findPreference(Pref.KEY_SECURITYSYSTEM)).setChecked(false);
                        Toast.makeText(getApplicationContext(), R.string.pinRemoved, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            AlertDialog ad = b.create();
            // Opens the soft keyboard with the dialog, so digits can be typed at once.
            ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            ad.show();
        }
    }

    //Se l'utente seleziona il blocco con pin, mandiamo un toast, e
    // salviamo il pin nelle shared pref, salviamo su riservata che
    // l'utente ha la protezione pin
    private void changePin(@Nullable String s) {
        // Runs twice per attempt: with s null it asks for a new PIN, and with s set it asks to
        // confirm that value. For example, entering 1234 reopens it with s "1234"; entering 1234
        // again saves it, while 1235 shows a mismatch and restarts from s null.
        Builder b = tool.createBuilder(this);
        LayoutInflater inflater = b.create().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_password, null, false);
        final EditText et = (EditText) v.findViewById(R.id.password);
        et.setTransformationMethod(PasswordTransformationMethod.getInstance());
        et.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);

        // The title tells the user which of the two steps this dialog is.
        if (s == null) {
            b.setTitle(R.string.createPin);
        } else {
            b.setTitle(R.string.confirmPin);
        }
        b.setView(v);
        b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String newpass = et.getEditableText().toString();

                // The PIN must be exactly 4 characters; otherwise the flow restarts at the
                // creation step.
                if (newpass.length() != 4) {
                    String message = String.format(getString(R.string.pinMustBe), 4);
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    changePin(null);

                } else if (s == null) {
                    changePin(newpass);

                } else if (s.equals(newpass)) {
                    Toast.makeText(getApplicationContext(), R.string.changedPin, Toast.LENGTH_SHORT).show();
                    ((CheckBoxPreference) findPreference(Pref.KEY_SECURITYSYSTEM)).setChecked(true);
                    Pref.set(SecurityPreferences.this, Pref.KEY_SECURITYSYSTEM, true);
                    // Stores the confirmed text, which is equal to s at this point, and commits
                    // it.
                    mCryptoPreferences.setPin(et.getEditableText().toString());
                    mCryptoPreferences.commit();

                    // The recovery email is requested only after a new PIN has been saved.
                    askRecoveryEmail();

                } else {
                    Toast.makeText(getApplicationContext(), R.string.pinsDoesntMatch, Toast.LENGTH_SHORT).show();
                    changePin(null);

                }
            }
        });

        AlertDialog ad = b.create();
        ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        ad.show();

    }

    /**
     * Reuses the password dialog layout, hiding the PIN field and showing the email field instead.
     */
    private void askRecoveryEmail() {
        AlertDialog.Builder b = tool.createBuilder(this);
        b.setTitle(R.string.RecoveryEmailTitle);

        LayoutInflater li = b.create().getLayoutInflater();
        View v = li.inflate(R.layout.dialog_password, null, false);
        ((TextView) v.findViewById(R.id.message)).setText(R.string.RecoveryEmailSummary);
        v.findViewById(R.id.password).setVisibility(View.GONE);
        final EditText et = (EditText) v.findViewById(R.id.recoveryEmail);
        et.setVisibility(View.VISIBLE);
        // An existing email is prefilled; otherwise the title text is shown as a hint.
        String email = mCryptoPreferences.getEmail();
        if (email.equals("")) {
            et.setHint(R.string.RecoveryEmailTitle);
        } else {
            et.setText(email);
        }
        b.setView(v);
        b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                String recEmail = et.getEditableText().toString();
                // An invalid address shows a toast and opens a fresh dialog, repeating until it is
                // valid, ignored or cancelled.
                if (tool.isValidEmail(recEmail)) {
                    mCryptoPreferences.setEmail(recEmail);
                    mCryptoPreferences.commit();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.invalidEmail, Toast.LENGTH_LONG).show();
                    askRecoveryEmail();
                }
            }
        });

        // Ignore deletes any stored email, so resetPin will later take the offline recovery path.
        b.setNeutralButton(R.string.ignore, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                mCryptoPreferences.removeEmail();
                mCryptoPreferences.commit();

            }
        });
        // Cancel leaves any stored email unchanged.
        b.setNegativeButton(android.R.string.cancel, null);
        AlertDialog ad = b.create();
        ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        ad.show();

    }


    /**
     * when a Preference is clicked this method
     * calls the right methods.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Only the delay and recovery keys are handled here; returning true marks the click as
        // consumed.
        switch (preference.getKey()) {
            case "securitySystemDelay":
                selectDelayValue();
                return true;
            //Press "recover pin"
            case "securityReset":
                resetPin();
                return true;
        }
        // Any other preference, such as the PIN checkbox, gets the default click handling.
        return false;
    }

    /**
     * Send a PinReset request online if connection is available
     * or use offline recovery pin
     */
    private void resetPin() {
        // Uses the email path when an email is stored and the device is online, and the offline
        // recovery code otherwise.
        Builder b = tool.createBuilder(this);
        b.setTitle(R.string.recoverPin);

        LayoutInflater li = b.create().getLayoutInflater();
        View v = li.inflate(R.layout.dialog_password, null, false);
        String text;
        if (mCryptoPreferences.isEmailSet() && tool.areWeOnline(getApplicationContext())) {
            final String email = mCryptoPreferences.getEmail();

            text = getResources().getString(R.string.recoverPinByMail);

            ((TextView) v.findViewById(R.id.message)).setText(text.replaceAll("\n", " "));
            v.findViewById(R.id.password).setVisibility(View.GONE);

            EditText et = (EditText) v.findViewById(R.id.recoveryEmail);
            et.setVisibility(View.VISIBLE);
            et.setText(email);
            // The address is shown read-only; it cannot be changed from this dialog.
            et.setEnabled(false);

            b.setView(v);

            b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The reset request starts only when OK is pressed; Cancel sends nothing.
                    PinManager.ResetPin resetTask = new PinManager.ResetPin();
                    resetTask.execute(getApplicationContext(), email);
                }
            });
            b.setNegativeButton(android.R.string.cancel, null);

        } else {
            // The new emergency PIN is committed as soon as this dialog opens, before any button
            // is pressed, so each opening replaces the previous one.
            RecoveryPin mRecoveryPin = new RecoveryPin();
            text = getResources().getString(R.string.recoverPinByCode);
            Log.d(TAG, "resetPinOffline");

            mCryptoPreferences.setEmergencyPin(mRecoveryPin.getNewPin());
            mCryptoPreferences.commit();


            ((TextView) v.findViewById(R.id.message)).setText(String.format(text, getResources().getText(R.string.recovery_page)));
            v.findViewById(R.id.password).setVisibility(View.GONE);

            EditText et = (EditText) v.findViewById(R.id.recoveryEmail);
            et.setVisibility(View.VISIBLE);
            et.setEnabled(false);
            // Shows getRecoveryPin read-only, while getNewPin is the value stored above as the
            // emergency PIN.
            et.setText(mRecoveryPin.getRecoveryPin());

            b.setView(v);

            b.setPositiveButton(android.R.string.ok, null);

        }
        b.create().show();

    }

    private void selectDelayValue() {
        //Si apre una finestrella che chiede
        // dopo quanti secondi blocchiamo il device
        Builder builder = tool.createBuilder(this);
        builder.setTitle(getResources().getString(R.string.securitySystemDelayTitle));

        // Must match the array in refreshSummaries, since both map stored seconds to the same
        // labels.
        final int[] values = new int[]{0, 5, 15, 30, 60};
        String[] items = new String[values.length];
        items[0] = getString(R.string.none);
        for (int i = 1; i < items.length; i++) {
            items[i] = getResources().getQuantityString(R.plurals.calendar_template_seconds, values[i], values[i]);
        }
        int selector = Pref.getInt(this, "securitySystemDelay", 0);

        // Preselects the row for the current value, for example a stored 5 checks row 1.
        int selected = tool.getIndex(values, selector);

        builder.setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {
                // The tapped row maps back to seconds, for example row 3 stores 30.
                int newvalue = values[item];
                Pref.setInt(SecurityPreferences.this, "securitySystemDelay", newvalue);
                // Choosing a row saves it and closes the dialog at once, with no OK step.
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Removes a preference from the PreferenceScreen.
     *
     * @param key The preference to be removed
     */
    private void removePref(CharSequence key) {
        // An unknown key is a no-op.
        Preference temp = findPreference(key);
        if (temp != null) {
            PreferenceScreen preferenceScreen = getPreferenceScreen();
            // removePreference returns false when the item is not a direct child of the screen, so
            // each top-level category is tried next.
            if (!preferenceScreen.removePreference(temp)) {
                for (int i = 0; i < preferenceScreen.getPreferenceCount(); i++) {
                    if (preferenceScreen.getPreference(i) instanceof PreferenceCategory) {
                        ((PreferenceCategory) preferenceScreen.getPreference(i)).removePreference(temp);
                    }
                }
            }
        }
    }

}
