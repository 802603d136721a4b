// Stand-in for the cloud web service: why a login failed.
package com.jsw.sdk.cloud.web;

public enum JswOmgWebFailEnum {
	NO_ACCOUNT, WRONG_ACCOUNT, NO_SERVICE
}
