/*
 * Shared contract for decoded replies, letting callers read status and error the same way for
 * every reply type.
 */
package com.sellelor.podcast.studio.network.objects;

import java.io.Serializable;

public interface RestRequest extends Serializable {
    Error getError();
    String getStatus();
}
