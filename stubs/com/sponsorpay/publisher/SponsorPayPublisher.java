package com.sponsorpay.publisher;
import android.content.Context;
import android.content.Intent;
import java.util.HashMap;
public class SponsorPayPublisher { public static Intent getIntentForOfferWallActivity(String credentials, Context c, Boolean close, String currencyName, HashMap<String, String> params) { return null; } }
