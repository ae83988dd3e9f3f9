package de.jallefen.plugins.pythoneditor;

import static de.jallefen.project.workbench.app.FFileDialogAnswer.cString;
import static de.jallefen.project.workbench.app.FFileDialogAnswer.whenShown;

import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.GdkRGBA;
import org.eclipse.swt.internal.gtk.OS;

/**
 * Answers the next native colour dialog (GTK) of the workbench with a colour,
 * as a user who picks it and presses Select.
 */
final class FColorDialogAnswer {

	/**
	 * GTK's value for GTK_RESPONSE_OK.
	 */
	private static final int GTK_RESPONSE_OK = -5;

	private FColorDialogAnswer() {
	}

	/** Waits on the UI thread for a colour dialog and answers it; the future completes then. */
	static CompletableFuture<Void> answer(RGB pColor) {
		return whenShown("GtkColorChooserDialog", tDialog -> {
			GdkRGBA tRgba = new GdkRGBA();
			// GdkRGBA channels run from 0 to 1, e.g. 255 gives 1.0 and 90 gives about 0.353.
			tRgba.red = pColor.red / 255d;
			tRgba.green = pColor.green / 255d;
			tRgba.blue = pColor.blue / 255d;
			tRgba.alpha = 1;
			GTK.gtk_color_chooser_set_rgba(tDialog, tRgba);
			// The OK response closes the dialog as Select would, with the colour set above.
			OS.g_signal_emit_by_name(tDialog, cString("response"), GTK_RESPONSE_OK);
		});
	}
}
