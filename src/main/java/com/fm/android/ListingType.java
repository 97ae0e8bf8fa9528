package com.fm.android;

/**
 * The four listing kinds, one for each tab of MainActivity.
 */
enum ListingType {
   MEMBERS,
   CONV,
   FI,
   WHOBROWSE_ME,
}
