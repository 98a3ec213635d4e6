/*
 * An abstract Service subclass that declares no members of its own.
 */
package com.syrivel.image.loaderrunner;

import android.app.Service;

public  abstract class BaseNetWorkService extends Service {
}
