package androidx.databinding;

/** The component type that bindings take; this app's bindings use no binding adapters, so it has no members. */
public interface DataBindingComponent {
}
