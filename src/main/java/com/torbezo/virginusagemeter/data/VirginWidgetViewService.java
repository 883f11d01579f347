package com.torbezo.virginusagemeter.data;

import android.annotation.TargetApi;
import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * 
 * This class supplies the RemoteViewsFactory class to the Widget.
 *
 */
@TargetApi (11)
public class VirginWidgetViewService extends RemoteViewsService
{	
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) 
	{
		// The application context is passed so the factory does not hold on to the service
		// instance.
		return new VirginWidgetRemoteViewsFactory(this.getApplicationContext(), intent);
	}
}
