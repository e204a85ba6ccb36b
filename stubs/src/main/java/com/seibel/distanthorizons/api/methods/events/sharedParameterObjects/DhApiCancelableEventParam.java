// Stand-in for the Distant Horizons API's DhApiCancelableEventParam (com.seibel.distanthorizons.api.methods.events.sharedParameterObjects).
package com.seibel.distanthorizons.api.methods.events.sharedParameterObjects;

public class DhApiCancelableEventParam<T> {
    public final T value;

    public DhApiCancelableEventParam(T value) { this.value = value; }
}
