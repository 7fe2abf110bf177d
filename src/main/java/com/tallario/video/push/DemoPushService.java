/*
 * Subclasses the igexin SDK PushService without adding any behavior.
 */
package com.tallario.video.push;

import com.igexin.sdk.PushService;

public class DemoPushService extends PushService {
}
