package com.miriria.rpc.client;

/**
 * Client-side handle of the server's RPC service, handed to release configuration panels that
 * call the server. No member of it is used in this code base.
 */
public interface RpcService
{
}
