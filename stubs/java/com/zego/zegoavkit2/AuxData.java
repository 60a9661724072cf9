// Stand-in for the vendor SDK's AuxData: the aux (music) data a ZegoLiveCallback may hand back; no member is used.
package com.zego.zegoavkit2;

public class AuxData {
}
