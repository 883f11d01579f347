/*
 * Operations a screen uses to drive the service selection spinner without depending on
 * ServiceSelectionSpinnerHelper, which implements them: listener wiring, reloading, restoring the
 * selection and reading the current service.
 */
package com.torbezo.virginusagemeter.library;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;

/**
 * ServiceSelectionSpinnerController
 *
 */
public interface ServiceSelectionSpinnerController {
    
    void setServiceItemSelectedListener(ServiceSelectionSpinnerHelper.OnServiceItemSelectedListener listener);
    
    void resetServiceSelection();
    
    String getCurrentServiceNumber();
    
    void restartLoader(LoaderManager loaderManager, int queryId,  Bundle args);
    
    long getCurrentServiceId();
    
    int getNumberOfServices();
}
