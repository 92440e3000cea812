// Stand-in for the Facebook Android SDK 3 (sign-in service): runs Graph requests off the main thread.
package com.facebook;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RequestAsyncTask extends AsyncTask<Void, Void, List<Response>> {
    private final List<Request> requests;

    public RequestAsyncTask(Request... requests) {
        this.requests = Arrays.asList(requests);
    }

    @Override
    protected List<Response> doInBackground(Void... params) {
        List<Response> responses = new ArrayList<Response>();
        for (Request request : requests) {
            // Runs each request alone, where the SDK sends them all as one batch.
            responses.add(request.run());
        }
        return responses;
    }

    @Override
    protected void onPostExecute(List<Response> responses) {
        for (int i = 0; i < responses.size(); i++) {
            Request request = requests.get(i);
            if (request.getCallback() != null) {
                request.getCallback().onCompleted(responses.get(i));
            }
        }
    }
}
