// Stand-in for the XG push registration result (the type of the receiver's onRegisterResult
// argument; the stand-in never registers through the receiver, so nothing builds or reads one).
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
