// Stand-in (stubs/) for Yandex MapKit 3, which is native and not served: only what the app calls.
package com.yandex.runtime.network;

public interface RemoteError extends com.yandex.runtime.Error {
}
