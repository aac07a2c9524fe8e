/*
 * Contract for reading a stored config string and starting its remote request.
 */
package com.common.route.uatt;

import provider.BaseProvider;

public interface UattConfigProvider extends BaseProvider {

    String getUatt();

    void requestConfig();

}
