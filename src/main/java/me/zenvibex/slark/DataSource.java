package me.zenvibex.slark;

/**
 * @description 数据来源
 */
public enum DataSource {
    /**
     * Where the data came from: the local disk or the network.
     */
    DISK, NETWORK
}
