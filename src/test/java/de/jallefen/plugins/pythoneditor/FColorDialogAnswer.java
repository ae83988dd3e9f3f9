package de.jallefen.plugins.pythoneditor;

import static de.jallefen.project.workbench.app.FFileDialogAnswer.cString;
import static de.jallefen.project.workbench.app.FFileDialogAnswer.findDialog;

import de.jallefen.app.swt.FSwtApp;

import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.GdkRGBA;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Display;

/**
 * Answers the next native colour dialog (GTK) of the workbench with a colour,
 * as a user who picks it and presses Select.
 */
final class FColorDialogAnswer {

	private static final int GTK_RESPONSE_OK = -5;

	private FColorDialogAnswer() {
	}

	/** Waits on the UI thread for a colour dialog and answers it; the future completes then. */
	static CompletableFuture<Void> answer(RGB pColor) {
		CompletableFuture<Void> tDone = new CompletableFuture<Void>();
		Display tDisplay = FSwtApp.SwtApp.getDisplay();
		tDisplay.asyncExec(() -> tDisplay.timerExec(100, new Runnable() {
			@Override
			public void run() {
				long tDialog = findDialog("GtkColorChooserDialog");
				if (tDialog == 0) {
					tDisplay.timerExec(100, this);
					return;
				}
				GdkRGBA tRgba = new GdkRGBA();
				tRgba.red = pColor.red / 255d;
				tRgba.green = pColor.green / 255d;
				tRgba.blue = pColor.blue / 255d;
				tRgba.alpha = 1;
				GTK.gtk_color_chooser_set_rgba(tDialog, tRgba);
				OS.g_signal_emit_by_name(tDialog, cString("response"), GTK_RESPONSE_OK);
				tDone.complete(null);
			}
		}));
		return tDone;
	}
}
