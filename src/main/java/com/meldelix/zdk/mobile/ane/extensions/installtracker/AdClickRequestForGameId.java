package com.meldelix.zdk.mobile.ane.extensions.installtracker;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.meldelix.sdk.installtracker.InstallTracker;
import com.meldelix.zdk.mobile.ane.extensions.ZdkANEContext;

public class AdClickRequestForGameId implements FREFunction {
  @Override
  public FREObject call(FREContext ctx, FREObject[] args) {
    try {
      String sourceGameId = "";
      String destGameId = "";
      String source = "";
      String destGame = "";
      String affiliate = "";
      String creative = "";
      String campaign = "";

      sourceGameId = args[0].getAsString();
      destGameId = args[1].getAsString();
      destGame = args[2].getAsString();
      source = args[3].getAsString();
      affiliate = args[4].getAsString();
      creative = args[5].getAsString();
      campaign = args[6].getAsString();

      InstallTracker tracker = InstallTracker.getInstance(ctx.getActivity().getApplicationContext());
      tracker.adClicked(sourceGameId, destGameId, destGame, source, affiliate, creative, campaign);
    } catch (Exception e) {
      Log.e(ZdkANEContext.TAG, e.getMessage(), e);
    }
    return null;
  }
}
