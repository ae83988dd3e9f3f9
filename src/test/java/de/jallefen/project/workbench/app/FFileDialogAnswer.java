package de.jallefen.project.workbench.app;

import de.jallefen.app.swt.FSwtApp;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.function.LongConsumer;

import org.eclipse.swt.internal.C;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.Display;

/**
 * Answers the next native file dialog (GTK) of the workbench with a path, as a
 * user who types it and presses Open or Save: an open dialog selects the file,
 * a save dialog takes the path as the name.
 */
public final class FFileDialogAnswer {

	/**
	 * GTK's value for GTK_RESPONSE_ACCEPT.
	 */
	private static final int GTK_RESPONSE_ACCEPT = -3;

	private FFileDialogAnswer() {
	}

	/** Waits on the UI thread for a file dialog and answers it; the future completes then. */
	public static CompletableFuture<Void> answer(String pPath, boolean pSave) {
		CompletableFuture<Void> tDone = new CompletableFuture<Void>();
		Display tDisplay = FSwtApp.SwtApp.getDisplay();
		// Native dialogs run their own loop; the SWT timers used here still fire in it.
		whenShown("GtkFileChooserDialog", tDialog -> {
			if (pSave) {
				GTK.gtk_file_chooser_set_current_name(tDialog, cString(pPath));
			} else {
				GTK3.gtk_file_chooser_set_uri(tDialog, cString("file://" + pPath));
			}
			tDisplay.timerExec(100, new Runnable() {
				@Override
				public void run() {
					// Stays 0 until the chooser has applied the name or URI; retried every 100 ms
					// with no limit. A non-zero result is a string the caller must g_free.
					long tUri = GTK3.gtk_file_chooser_get_uri(tDialog);
					if (tUri == 0) {
						tDisplay.timerExec(100, this);
						return;
					}
					OS.g_free(tUri);
					// Emits what pressing Open or Save emits.
					OS.g_signal_emit_by_name(tDialog, cString("response"), GTK_RESPONSE_ACCEPT);
					tDone.complete(null);
				}
			});
		});
		return tDone;
	}

	/** Waits on the UI thread for a visible GTK dialog of the type and hands it to pAnswer; the future completes then. */
	public static CompletableFuture<Void> whenShown(String pType, LongConsumer pAnswer) {
		CompletableFuture<Void> tDone = new CompletableFuture<Void>();
		Display tDisplay = FSwtApp.SwtApp.getDisplay();
		// timerExec works only on the UI thread, so it is scheduled from there.
		tDisplay.asyncExec(() -> tDisplay.timerExec(100, new Runnable() {
			@Override
			public void run() {
				long tDialog = findDialog(pType);
				if (tDialog == 0) {
					// No limit: the future never completes if no such dialog appears.
					tDisplay.timerExec(100, this);
					return;
				}
				pAnswer.accept(tDialog);
				tDone.complete(null);
			}
		}));
		return tDone;
	}

	/** Gets the visible GTK dialog of the type (e.g. "GtkFileChooserDialog"), 0 if there is none. */
	public static long findDialog(String pType) {
		// The list, not the windows in it, belongs to the caller and is freed below.
		long tList = GTK.gtk_window_list_toplevels();
		long tFound = 0;
		for (long tItem = tList; tItem != 0; tItem = OS.g_list_next(tItem)) {
			long tWindow = OS.g_list_data(tItem);
			long tName = OS.G_OBJECT_TYPE_NAME(tWindow);
			// The type name is a NUL-terminated C string; strlen bytes are copied, without the
			// NUL.
			byte[] tBytes = new byte[C.strlen(tName)];
			C.memmove(tBytes, tName, tBytes.length);
			// With several visible matches the last one in the list is returned.
			if (new String(tBytes, StandardCharsets.UTF_8).equals(pType) && GTK.gtk_widget_get_visible(tWindow)) {
				tFound = tWindow;
			}
		}
		OS.g_list_free(tList);
		return tFound;
	}

	/** The text as a C string. */
	public static byte[] cString(String pText) {
		byte[] tBytes = pText.getBytes(StandardCharsets.UTF_8);
		// One extra byte; Java zero-fills it, which gives the C string its terminator.
		byte[] tResult = new byte[tBytes.length + 1];
		System.arraycopy(tBytes, 0, tResult, 0, tBytes.length);
		return tResult;
	}
}
