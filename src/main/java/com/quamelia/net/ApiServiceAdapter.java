package com.quamelia.net;

import retrofit.RestAdapter;

public class ApiServiceAdapter {

    /** The portal's API on Retrofit's default client. */
    public static ApiService getInstanceWithoutClient() {
        return new RestAdapter.Builder().setEndpoint(NetUtils.getPortal()).build().create(ApiService.class);
    }
}
