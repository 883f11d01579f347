/*
 * Callbacks for creating and dismissing a dialog, each taking one flag.
 */
package com.torbezo.virginusagemeter.dva;

public interface DialogHandler
{
	public void dialogCreate(boolean isDismiss);
	public void dialogDismiss(boolean isDismiss);
}
