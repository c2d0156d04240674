package com.amazon.avod.errorhandlers;

 /**
  * <p>For wiring up ErrorMessageHandler, this is needed so that the activity's error view
  * can be called.</p>
  */
public interface ErrorDisplayHelper {
	 /**
	  * The one-argument overload passes no retry flag, so the implementer chooses the default.
	  */
	 void showErrorMessage(final String detailMessageString, final boolean canRetry);
	 void showErrorMessage(final String detailMessageString);
 }
