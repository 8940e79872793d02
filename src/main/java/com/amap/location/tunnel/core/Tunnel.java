/*
 * Batches byte records per tunnel type in memory. When release runs, it ships a type's whole batch
 * in one asynchronous POST, whether called directly, through a TunnelCommand, or by a record that
 * would overflow the batch. Both maps are guarded by the object's lock. release takes its batch
 * out under that lock and builds the body outside it. close drops every pending batch without
 * sending it.
 */
package com.amap.location.tunnel.core;

import com.amap.location.support.AppHub;
import com.amap.location.support.network.GatewayRequest;
import com.amap.location.tunnel.TunnelGroup;
import com.amap.location.tunnel.command.BaseCommand;
import com.amap.location.tunnel.command.TunnelCommand;
import com.xiaomi.location.common.util.SystemPropertyUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The up tunnel: records are kept per tunnel type and sent together when the type is released
 * (or a tunnel command names it), as one POST of length-prefixed records to the upload server.
 */
public class Tunnel {
   /** A path alone is on the server that the server URL setting names. */
   public static String url = "/amap/tunnel/upload";
   /**
    * Byte limit for one type's pending batch; a record that would push the total past it first
    * releases the current batch.
    */
   private static final int MAX_PENDING = 400000;
   private final TunnelGroup group;
   private final Map<Integer, List<byte[]>> pending = new HashMap<>();
   /**
    * Running byte total per type, kept in step with pending so the limit check needs no summing.
    */
   private final Map<Integer, Integer> pendingSize = new HashMap<>();

   public Tunnel(TunnelGroup group) {
      this.group = group;
   }

   public void send(int type, byte[] data) {
      sendRaw(type, data);
   }

   public synchronized void sendRaw(int type, byte[] data) {
      int size = pendingSize.containsKey(type) ? pendingSize.get(type) : 0;
      // A record longer than the limit still goes in, as the only record of a fresh batch.
      if (size + data.length > MAX_PENDING) {
         release(type);
         size = 0;
      }
      List<byte[]> list = pending.get(type);
      if (list == null) {
         list = new ArrayList<>();
         pending.put(type, list);
      }
      list.add(data);
      pendingSize.put(type, size + data.length);
   }

   public void send(int type, String data) {
      sendRaw(type, data.getBytes(StandardCharsets.UTF_8));
   }

   /** A tunnel command releases the tunnel type it names. */
   public void send(BaseCommand command) {
      if (command instanceof TunnelCommand) {
         release(((TunnelCommand) command).getTunnelType());
      }
   }

   public void release(int type) {
      List<byte[]> records;
      synchronized (this) {
         // Once the batch is removed, records sent after this point start a new one, and a failed
         // upload below loses this one.
         records = pending.remove(type);
         pendingSize.remove(type);
      }
      if (records == null || records.isEmpty()) {
         return;
      }
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         for (byte[] record : records) {
            // Each record is written as a 4-byte big-endian length followed by its bytes: records
            // of 3 and 1 bytes give a 12-byte body.
            out.writeInt(record.length);
            out.write(record);
         }
         GatewayRequest request = new GatewayRequest();
         // A url starting with "/" is prefixed with the server URL system property, which is empty
         // when unset; type 7 appends "?type=7".
         request.url = (url.startsWith("/") ? SystemPropertyUtils.get("persist.sys.metoknlp.server_url", "") + url : url) + "?type=" + type;
         request.addHeader("Content-Type", "application/octet-stream");
         request.body = bytes.toByteArray();
         // The response is ignored and any exception is swallowed, so nothing is retried.
         AppHub.getGateway().requestAsync(request, (response, req) -> { });
      } catch (Exception ignore) {
      }
   }

   public synchronized void close() {
      pending.clear();
      pendingSize.clear();
   }
}
