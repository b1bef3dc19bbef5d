// Stand-in for Account Kit's LoginType: log in by phone number or by email.
package com.facebook.accountkit.ui;

public enum LoginType {
    PHONE,
    EMAIL
}
