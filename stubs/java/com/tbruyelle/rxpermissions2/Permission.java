// Stand-in for RxPermissions' com.tbruyelle.rxpermissions2.Permission (not served by the registry).
package com.tbruyelle.rxpermissions2;

/** A runtime permission; the app only names the type, in EIApplication.onPermissionDenied. */
public class Permission {
}
