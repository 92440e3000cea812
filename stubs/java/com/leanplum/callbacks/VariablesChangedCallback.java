// Stand-in for Leanplum (analytics and A/B-variables service): told when variables are ready.
package com.leanplum.callbacks;

public abstract class VariablesChangedCallback implements Runnable {
    public abstract void variablesChanged();

    @Override
    public void run() {
        variablesChanged();
    }
}
