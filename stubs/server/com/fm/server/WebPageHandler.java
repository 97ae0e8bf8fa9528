package com.fm.server;

/**
 * Web-service replacement, the app's own web pages that WebActivity shows: m/staticpage/help,
 * m/staticpage/terms (also mobilestaticpage/terms) and m/staticpage/aboutuploadphoto.
 */
class WebPageHandler {

	WebPageHandler(StubServer server) {
		server.get("m/staticpage/help", call -> page("Help", "Browse members from the home tabs, send an invitation"
				+ " from a profile and message the members who accept it. <a href=\"terms\">Terms of use</a>"));
		StubServer.Route terms = call -> page("Terms of use", "Members are 18 or older, give true details"
				+ " about themselves and treat other members with respect.");
		server.get("m/staticpage/terms", terms);
		// the sign-up screen's terms dialog
		server.get("mobilestaticpage/terms", terms);
		server.get("m/staticpage/aboutuploadphoto", call -> page("About your photo", "Upload a clear photo of your"
				+ " face; it shows on your profile once it is approved."));
	}

	static String page(String title, String body) {
		return "<html><body><h3>" + title + "</h3><p>" + body + "</p></body></html>";
	}
}
