/*
 * Callbacks that NetworkManager invokes on its worker thread to report a request's result:
 * success, an HTTP failure code, a thrown exception, or no active network.
 */
package com.belritro.sonypicturesstore.network;

import com.belritro.sonypicturesstore.network.request.ApiRequest;
import com.belritro.sonypicturesstore.network.request.ErrorResponse;

public interface ResponseListener {
    void onSuccess(ApiRequest request, ApiRequest.ApiResponse response);
    void onFailure(ApiRequest request, int code, ErrorResponse errorResponse);
    void onError(ApiRequest request, Exception error);
    void onNoConnection();
}
