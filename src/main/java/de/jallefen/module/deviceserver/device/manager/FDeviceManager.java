/*
 * Caches device entries in memory, keyed by IMEI. A device is loaded through IDeviceDao on its
 * first request, wrapped in an entry from the injected factory, and initialized by
 * IDeviceEntryDao. The three setters must run before any lookup, because the lookups dereference
 * the DAOs and the factory. The lookup, reload and removal methods are synchronized on the
 * manager, and the map is also guarded by its own monitor. JMX exposes the counts of cached and
 * online devices.
 */
package de.jallefen.module.deviceserver.device.manager;

import de.jallefen.module.deviceserver.dao.IDeviceDao;
import de.jallefen.module.deviceserver.dao.IDeviceEntryDao;
import de.jallefen.module.deviceserver.device.IDevice;
import de.jallefen.module.deviceserver.device.manager.entry.IDeviceEntry;
import de.jallefen.module.deviceserver.transmission.data.gps.IGps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedResource;

@ManagedResource(objectName = "de.jallefen.deviceserver:type=device,name=DeviceManager", description = "Device Manager")
public class FDeviceManager {
	
	/**
	 * Volatile so the unlocked null test in getInstance sees an instance published by another
	 * thread.
	 */
	private static volatile FDeviceManager sInstance = null;
	
	private ObjectFactory<IDeviceEntry> mDeviceEntryFactory;
	private IDeviceDao mDeviceDao;
	private IDeviceEntryDao mDeviceEntryDao;
	
	private Map<Long, IDeviceEntry> mDeviceEntries;
	
	/**
	 * The constructor registers itself in sInstance, so the new in getInstance both creates and
	 * publishes the singleton.
	 */
	private FDeviceManager() {
		mDeviceEntries = new HashMap<Long, IDeviceEntry>();
		sInstance = this;
	}
	
	/**
	 * The first call creates the instance under the class lock, and later calls return the stored
	 * one. The returned manager has none of its DAOs or factory set yet.
	 */
	public static final FDeviceManager getInstance() {
		if (sInstance == null) {
			synchronized (FDeviceManager.class) {
				if (sInstance == null) {
					return new FDeviceManager();
				}
			}
		}
		
		return sInstance;
	}

	/**
	 * On a cache miss the device is loaded from the DAO. An unknown IMEI returns null and caches
	 * nothing. Every hit or load stamps the entry's last-accessed time with the current clock.
	 */
	public synchronized IDeviceEntry getDeviceEntry(long pImei) {
		IDeviceEntry tDeviceEntry = null;
		
		synchronized (mDeviceEntries) {
			tDeviceEntry = mDeviceEntries.get(pImei);
		}
		
		if (tDeviceEntry == null) {
			IDevice tDevice = mDeviceDao.findByKey(pImei);
			
			if (tDevice == null) {
				return null;
			}
			
			synchronized (mDeviceEntries) {
				tDeviceEntry = mDeviceEntryFactory.getObject();
				tDeviceEntry.setDevice(tDevice);
				
				mDeviceEntryDao.initializeDeviceEntry(tDeviceEntry);
				mDeviceEntries.put(pImei, tDeviceEntry);
			}
		}

		tDeviceEntry.setLastAccessed(System.currentTimeMillis());

		return tDeviceEntry;
	}
	
	public synchronized IDevice getDevice(long pImei) {
		IDeviceEntry tDeviceEntry = getDeviceEntry(pImei);
		
		if (tDeviceEntry == null)
			return null;
		
		return tDeviceEntry.getDevice();
	}
	
	/**
	 * A null or empty ESN returns null without a query. Otherwise the DAO is always queried by
	 * ESN. If that IMEI is already cached, the cached device is returned instead of the freshly
	 * loaded one. This path does not update last-accessed.
	 */
	public synchronized IDevice getDevice(String pEsn) {
		if (pEsn == null || pEsn.length() == 0)
			return null;
		
		IDevice tEsnDevice = mDeviceDao.findByEsn(pEsn);
		
		if (tEsnDevice == null)
			return null;
		
		synchronized (mDeviceEntries) {
			if (mDeviceEntries.containsKey(tEsnDevice.getImei()))
				return mDeviceEntries.get(tEsnDevice.getImei()).getDevice();
			
			IDeviceEntry tDeviceEntry = mDeviceEntryFactory.getObject();
			tDeviceEntry.setDevice(tEsnDevice);
			
			mDeviceEntryDao.initializeDeviceEntry(tDeviceEntry);
			mDeviceEntries.put(tEsnDevice.getImei(), tDeviceEntry);
		}
		
		return tEsnDevice;
	}
	
	/**
	 * Copies the online devices into a new list under the map lock, so callers can iterate without
	 * holding it.
	 */
	public List<IDevice> getOnlineDevices() {
		List<IDevice> tDevices = new ArrayList<IDevice>();

		synchronized (mDeviceEntries) {
			for (IDeviceEntry tDeviceEntry : mDeviceEntries.values()) {
				if (tDeviceEntry.getDevice().isOnline())
					tDevices.add(tDeviceEntry.getDevice());
			}
		}
		
		return tDevices;
	}
	
	public synchronized void removeDevice(long pImei) {
		synchronized (mDeviceEntries) {
			mDeviceEntries.remove(pImei);
		}
	}
	
	/**
	 * Calling removeDevice while holding both monitors works because Java monitors are reentrant.
	 */
	public synchronized void removeDevices(List<Long> pImeis) {
		synchronized (mDeviceEntries) {
			for (Long tImei : pImeis)
				removeDevice(tImei);
		}
	}
	
	/**
	 * Only cached devices are reloaded, and an IMEI that is not cached is ignored rather than
	 * loaded.
	 */
	public synchronized void reloadDevice(long pImei) {
		IDeviceEntry tDeviceEntry = null;
		
		synchronized (mDeviceEntries) {
			tDeviceEntry = mDeviceEntries.get(pImei);
		}
		
		if (tDeviceEntry != null) {
			mDeviceDao.reloadDevice(tDeviceEntry.getDevice());
			tDeviceEntry.setLastAccessed(System.currentTimeMillis());
		}
	}
	
	public synchronized void reloadDevices(List<Long> pImeis) {
		synchronized (mDeviceEntries) {
			for (Long tImei : pImeis)
				reloadDevice(tImei);
		}
	}
	
	/**
	 * Stores the position only for devices already cached and never loads a device.
	 */
	public void updateDevicePosition(IGps pGps) {
		if (pGps != null) {
			IDeviceEntry tDeviceEntry = mDeviceEntries.get(pGps.getImei());
			
			if (tDeviceEntry != null)
				tDeviceEntry.setLastPosition(pGps);
		}
	}
	
	
	public final void setDeviceDao(IDeviceDao pDeviceDao) {
		mDeviceDao = pDeviceDao;
	}
	
	public void setDeviceEntryDao(IDeviceEntryDao pDeviceEntryDao) {
		mDeviceEntryDao = pDeviceEntryDao;
	}
	
	public final void setDeviceEntryFactory( ObjectFactory<IDeviceEntry> pDeviceEntryFactory) {
		mDeviceEntryFactory = pDeviceEntryFactory;
	}
	
	/**
	 * Counts only cached entries, not every device in the database.
	 */
	@ManagedAttribute( description = "Get the count of the cached devices." )
	public int getDeviceCount() {
		return mDeviceEntries.size();
	}
	
	@ManagedAttribute( description = "Get the count of the online devices." )
	public int getOnlineDeviceCount() {
		int tCount = 0;
		
		for (IDeviceEntry tDeviceEntry : mDeviceEntries.values()) {
			if (tDeviceEntry.getDevice().isOnline()) {
				++tCount;
			}
		}
		
		return tCount;
	}
	
}
