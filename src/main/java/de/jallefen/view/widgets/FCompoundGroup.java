/*
 * Builds a collapsible group: a caption label above a bordered composite that holds the contents.
 * A mouse press on the caption flips the state through setCollapsed, which hides the composite,
 * takes it out of the grid layout and repacks the whole shell, and then tells each registered
 * listener which state the group is now in. The caption's arrow prefix is rebuilt from mCollapsed
 * and mText whenever either changes.
 */
package de.jallefen.view.widgets;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * A group with a caption; clicking the caption collapses or expands the
 * group's contents, which lie in {@link #getCompositeExpanded()}.
 */
public class FCompoundGroup extends Composite {

	private final Label mCaption;
	private final Composite mExpanded;
	private String mText = "";
	private boolean mCollapsed = false;
	/**
	 * Iteration runs over a snapshot, so a listener added during a notification is not called for
	 * that press.
	 */
	private final List<ICollapsedListener> mListeners = new CopyOnWriteArrayList<ICollapsedListener>();

	public FCompoundGroup(Composite pParent, int pStyle) {
		super(pParent, pStyle);

		GridLayout tLayout = new GridLayout(1, false);
		tLayout.marginWidth = 0;
		tLayout.marginHeight = 0;
		tLayout.verticalSpacing = 2;
		setLayout(tLayout);
		setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		mCaption = new Label(this, SWT.NONE);
		mCaption.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		mCaption.addListener(SWT.MouseDown, new Listener() {
			@Override
			public void handleEvent(Event pEvent) {
				// setCollapsed runs before the loop, so mCollapsed already holds the new state
				// when each listener gets collapsed or expanded.
				setCollapsed(!mCollapsed);
				for (ICollapsedListener tListener : mListeners) {
					if (mCollapsed) {
						tListener.collapsed(FCompoundGroup.this);
					} else {
						tListener.expanded(FCompoundGroup.this);
					}
				}
			}
		});

		mExpanded = new Composite(this, SWT.BORDER);
		mExpanded.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		updateCaption();
	}

	public void setText(String pText) {
		mText = pText;
		updateCaption();
	}

	private void updateCaption() {
		mCaption.setText((mCollapsed ? "\u25b8 " : "\u25be ") + mText);
	}

	public void addListener(ICollapsedListener pListener) {
		mListeners.add(pListener);
	}

	public Composite getCompositeExpanded() {
		return mExpanded;
	}

	public void setCollapsed(boolean pCollapsed) {
		mCollapsed = pCollapsed;
		((GridData) mExpanded.getLayoutData()).exclude = pCollapsed;
		mExpanded.setVisible(!pCollapsed);
		updateCaption();
		// Lays out the whole shell and then packs it, so the window itself resizes to its
		// preferred size after each change.
		getShell().layout(true, true);
		getShell().pack();
	}
}
