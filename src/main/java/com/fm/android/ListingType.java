package com.fm.android;

/**
 * The four listing kinds; the trailing comma is legal Java.
 */
enum ListingType {
   MEMBERS,
   CONV,
   FI,
   WHOBROWSE_ME,
}
