/*
 * Holds the description of one resource: the type, which alone can change after construction, the
 * fixed variant and version, and a history list that grows through addResourceHistoryEntry.
 */
package de.jallefen.module.deviceserver.resources.resource.info;

import de.jallefen.module.deviceserver.resources.resource.info.history.FResoureHistoryEntry;
import de.jallefen.module.deviceserver.resources.resource.types.EResourceType;
import de.jallefen.module.deviceserver.resources.resource.types.EResourceVariant;

import java.util.ArrayList;
import java.util.List;

/**
 * What a resource is: its type, variant, version and history of changes.
 */
public class FResourceInfo {

	private EResourceType mResourceType;
	private final EResourceVariant mVariant;
	private final FResourceVersion mResourceVersion;
	private final List<FResoureHistoryEntry> mHistory = new ArrayList<FResoureHistoryEntry>();

	public FResourceInfo(EResourceType pResourceType, EResourceVariant pVariant, FResourceVersion pResourceVersion) {
		mResourceType = pResourceType;
		mVariant = pVariant;
		mResourceVersion = pResourceVersion;
	}

	public EResourceType getResourceType() {
		return mResourceType;
	}

	/**
	 * Replaces the type given at construction; the variant, version and history stay as they are.
	 */
	public void setResourceType(EResourceType pResourceType) {
		mResourceType = pResourceType;
	}

	public EResourceVariant getVariant() {
		return mVariant;
	}

	public FResourceVersion getResourceVersion() {
		return mResourceVersion;
	}

	/** Gets the history, oldest entry first. */
	public List<FResoureHistoryEntry> getResourceHistoryEntries() {
		// Returns the object's own list, so entries a caller adds or removes change this
		// resource's history too.
		return mHistory;
	}

	public void addResourceHistoryEntry(FResoureHistoryEntry pEntry) {
		mHistory.add(pEntry);
	}
}
