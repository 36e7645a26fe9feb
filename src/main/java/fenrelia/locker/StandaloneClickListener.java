/*
 * Click handler that hands control to the wizard, which switches the lockscreen into standalone
 * mode.
 */
package fenrelia.locker;

import android.view.View;

class StandaloneClickListener implements View.OnClickListener {
    final WizardActivity wizard;

    StandaloneClickListener(WizardActivity wizardActivity) {
        wizard = wizardActivity;
    }

    @Override
    public void onClick(View v) {
        wizard.useStandalone();
    }
}
