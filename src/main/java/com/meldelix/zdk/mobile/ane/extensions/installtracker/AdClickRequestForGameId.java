/*
 * Native function that reports an ad click. It reads seven string arguments in a fixed order
 * (source game id, destination game id, destination game, source, affiliate, creative, campaign)
 * and passes them to the app-wide InstallTracker. Any failure, including too few arguments, is
 * logged under ZdkANEContext.TAG, and the call returns null.
 */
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
      String sourceGameId = args[0].getAsString();
      String destGameId = args[1].getAsString();
      String destGame = args[2].getAsString();
      String source = args[3].getAsString();
      String affiliate = args[4].getAsString();
      String creative = args[5].getAsString();
      String campaign = args[6].getAsString();

      InstallTracker tracker = InstallTracker.getInstance(ctx.getActivity().getApplicationContext());
      tracker.adClicked(sourceGameId, destGameId, destGame, source, affiliate, creative, campaign);
    } catch (Exception e) {
      Log.e(ZdkANEContext.TAG, e.getMessage(), e);
    }
    return null;
  }
}
