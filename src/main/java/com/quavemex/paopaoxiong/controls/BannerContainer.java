/*
 * Holds one carousel item; both pager adapters cast mBanner to View, so it must be a View there.
 */
package com.quavemex.paopaoxiong.controls;

/**
 * 轮播条目使用的容器对象
 */
public class BannerContainer<T> {
    public T mBanner;

    public BannerContainer() {
    }

    public BannerContainer(T banner) {
        mBanner = banner;
    }

}
