/* Plain stand-in for the mobile sandbox core's SandboxPolicy: the customer key that names the sandbox's folders and launcher category. */
package com.garrorel.core.policy;

public class SandboxPolicy {
    public static String getCustomKey() {
        return "NationSkySandbox";
    }
}
