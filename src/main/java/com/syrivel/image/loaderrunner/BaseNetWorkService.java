package com.syrivel.image.loaderrunner;

import android.app.Service;

/**
 * Abstract base with no members; subclasses must still implement onBind.
 */
public  abstract class BaseNetWorkService extends Service {
}
