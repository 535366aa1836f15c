/*
 * Declares one asynchronous refresh whose outcome comes back through a valueless ResultCallback.
 */
package com.zalsavo.faar.service.content;

import com.zalsavo.faar.service.ResultCallback;

public interface ContentRefresher {
    
    void refresh(ResultCallback<Void> callback);

}
