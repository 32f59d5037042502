// Stand-in for UMeng's SHARE_MEDIA (UMeng sign-in and share is a service that is not here); written from the app's callers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN
}
