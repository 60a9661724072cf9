// Stand-in: the vendor SDK's mix stream layout entry (one input's rectangle in the mixed picture).
package com.zego.zegoavkit2.entity;

public class MixStreamInfo {
    public int left;
    public int top;
    public int right;
    public int bottom;
}
