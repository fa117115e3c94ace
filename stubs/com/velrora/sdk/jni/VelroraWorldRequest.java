// Stand-in for the AR SDK (not the real SDK): a request to the world server.
package com.velrora.sdk.jni;

public class VelroraWorldRequest
{
    private final AS_VelroraWorldRequestCommand command;

    public VelroraWorldRequest(AS_VelroraWorldRequestCommand command)
    {
        this.command = command;
    }

    public AS_VelroraWorldRequestCommand getCommand()
    {
        return command;
    }

    @Override
    public String toString()
    {
        return "VelroraWorldRequest(" + command + ")";
    }
}
