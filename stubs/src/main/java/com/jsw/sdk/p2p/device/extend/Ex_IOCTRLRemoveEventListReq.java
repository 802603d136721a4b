// Replacement of the vendor SDK's Ex_IOCTRLRemoveEventListReq: removal of every event in a time range (106); same 24-byte layout as Ex_IOCTRLListEventReq.
package com.jsw.sdk.p2p.device.extend;

public class Ex_IOCTRLRemoveEventListReq extends Ex_IOCTRLListEventReq {
}
