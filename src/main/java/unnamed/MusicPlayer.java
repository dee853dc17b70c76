/*
 * Plays one bundled MIDI track at a time through a MIDP Player and replaces the player whenever a
 * different track is requested. play loads on demand, stop releases the player completely, and
 * applyVolume pushes the public volume field to the current control. Media errors are swallowed,
 * so a track that fails to load simply stays silent.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
   /**
    * Static, so it is shared by every MusicPlayer and refers to the control of the most recently
    * loaded player.
    */
   private static VolumeControl volumeControl;
   private Player player;
   private String[] trackPaths;
   public int currentTrack;
   public int volume;

   public MusicPlayer() {
      this.player = null;
      // Level on the 0 to 100 scale of VolumeControl; after changing it, call applyVolume.
      this.volume = 20;
      this.trackPaths = new String[]{"/music/menu.mid", "/music/back1.mid", "/music/back2.mid", "/music/back3.mid", "/music/com.mid"};
   }

   private void loadTrack(int track) {
      try {
         this.player = Manager.createPlayer(this.getClass().getResourceAsStream(this.trackPaths[track]), "audio/midi");
         this.player.prefetch();
         volumeControl = (VolumeControl)this.player.getControl("VolumeControl");
         // Track 4 is a one-shot jingle; all others loop forever.
         if (track == 4) {
            this.player.setLoopCount(1);
         } else {
            this.player.setLoopCount(-1);
         }

         this.currentTrack = track;
         this.applyVolume();
      } catch (IOException e) {
      } catch (MediaException e) {
      }

   }

   public final void play(int track) {
      try {
         if (this.player == null) {
            this.loadTrack(track);
         } else if (this.currentTrack != track) {
            this.stop();
            this.loadTrack(track);
         }

         // When the same track is already loaded, start is called on the existing player without
         // reloading. If loading failed, the exception from start is caught below.
         this.player.start();
      } catch (Exception e) {
      }
   }

   public final void stop() {
      try {
         this.player.stop();
         this.player.deallocate();
         this.player.close();
         this.player = null;
         volumeControl = null;
      } catch (Exception e) {
      }
   }

   public final void applyVolume() {
      if (this.player != null && volumeControl != null) {
         volumeControl.setLevel(this.volume);
      }

   }
}
