package danger.app;

/** A loaded bundle waiting to be handed out: its resources, name and version. */
class
BundleEntry
{
    BundleEntry(ResourceDatabase r, String name, ComponentVersion v)
    {
        this.r = r;
        this.name = name;
        this.v = v;
    }

    ResourceDatabase r;
    String name;
    ComponentVersion v;
}
