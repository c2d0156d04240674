package com.amazon.avod.perf;

public class PluginExtras {

    /**
     * A list of source types from which X-ray data is fetched locally or remotely.
     */
    public enum SourceType {
        FROM_DISK("FromDisk"),
        FROM_NETWORK("FromNetwork");

        private final String mName;

        private SourceType(final String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }

    /**
     * Each extra carries its SourceType name, so the extra and the document metric suffix read the
     * same: FromDisk or FromNetwork.
     */
    public static final Extra FROM_DISK = new Extra(SourceType.FROM_DISK.getName());
    public static final Extra FROM_NETWORK = new Extra(SourceType.FROM_NETWORK.getName());

}
