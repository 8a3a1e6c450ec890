/*
 * Forwards the dispatcher's load signal to the subclass's loadCallback, looked up when invoked.
 */
package parallax.view.gl;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class LoadCallback extends Lambda implements Function0 {
    LoadCallback(BaseParallaxController controller) {
        super(0);
        this.controller = controller;
    }

    @Override
    public Object invoke() {
        this.dispatchLoad();
        return Unit.INSTANCE;
    }

    public final void dispatchLoad() {
        controller.loadCallback().invoke();
    }

    final BaseParallaxController controller;
}
