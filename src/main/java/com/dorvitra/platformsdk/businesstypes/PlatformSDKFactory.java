package com.dorvitra.platformsdk.businesstypes;

import com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface;

/**
 * Class representing the Platform Channel Adapter Factory.
 */
public class PlatformSDKFactory {

    /**
     * Created once when the class loads, so every caller shares the same manager.
     */
    private static final PlatformSDKManager PLATFORM_CHANNEL_ADAPTER_MANAGER = new PlatformSDKManager();

    /**
     * Private constructor
     */
    private PlatformSDKFactory() {
    }

    /**
     * This function returns the Platform Channel Adapter implementation as an interface.
     * @return Platform Channel Adapter object
     */
    public static PlatformSDKInterface getPlatformChannelAdapter() {
        // Returns that same instance on every call and never returns null.
        return PLATFORM_CHANNEL_ADAPTER_MANAGER;
    }
}
