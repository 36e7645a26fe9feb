package fenrelia.locker;

import android.content.Intent;
import android.view.View;

import fenrelia.library.tool;
import fenrelia.locker.preferences.CryptoPreferences;

/**
 * Stores the lockscreen intent and opens the host's Play Store page
 */
class PlayStoreClickListener implements android.view.View.OnClickListener {

    final WizardActivity wizard;

    PlayStoreClickListener(WizardActivity wizardActivity) {
        wizard = wizardActivity;
    }

    @Override
    public void onClick(View v) {
        // Save the lockscreen intent so the host can pick it up once installed
        CryptoPreferences cryptoPreferences = new CryptoPreferences(wizard.getBaseContext());
        String launchActivityName = LockScreenBase.findLaunchActivity(wizard.getBaseContext());
        // The intent names this package and its launch activity so the host can start this
        // lockscreen.
        Intent i = tool.makeLockscreenIntent(wizard.getPackageName(),
                launchActivityName);
        cryptoPreferences.setLockScreenUri(i);
        cryptoPreferences.commit();
        cryptoPreferences.destroy();
        // Always opens the page of fenrelia.flowerfree, whichever host the wizard checked.
        wizard.startPlayStore("fenrelia.flowerfree");

    }



}
