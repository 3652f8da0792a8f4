/*
 * Package-private holder for the bundleId string constant.
 */
package io.realm;

class RealmConfig {
    public static final String bundleId = "playa";
}
