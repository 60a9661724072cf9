// Stand-in: the vendor SDK's audio pre-processing settings; an empty set keeps the kit's own audio format.
package com.zego.zegoavkit2.entity;

public class ZegoExtPrepSet {
}
