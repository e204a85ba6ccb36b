// Stand-in for the Distant Horizons API's event injector (com.seibel.distanthorizons.api.interfaces.events).
package com.seibel.distanthorizons.api.interfaces.events;

public interface IDhApiEventInjector {
    <T> void bind(Class<T> eventClass, T handler);
}
