/*
 * Shows a message on the plugin's status line as soon as the object is constructed, then clears it
 * after timeToShow milliseconds.
 */
package ca.ralvivio.intro;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/** affiche un message dans la barre de status pour un temps donnee.
 */
public class StatusLineMessageTimer
{

    public StatusLineMessageTimer(String msg, int timeToShow)
    {
        IntroPlugin.getStatusLineManager().setMessage(msg);
        // Display.timerExec must be called from the SWT UI thread, so this constructor must run
        // there as well.
        Display.getDefault().timerExec(timeToShow, new Runnable()
        {
            @Override
            public void run()
            {
                // The message is not cleared once the workbench has started closing.
                if (!(PlatformUI.getWorkbench().isClosing()))
                {
                    IntroPlugin.getStatusLineManager().setMessage("");
                }
            }
        });
    }

}
