/*
 * Video view registered under its own autoconsulta part id; the id cannot be changed, because
 * setId ignores its argument.
 */
package com.brinovik.ftpos.plugin.autoconsulta.views;

import com.brinovik.ftpos.commons.views.video.VideoView;

public class AutoconsultaVideoView extends VideoView{

        public static String ID = "com.brinovik.ftpos.plugin.autoconsulta.views.autoconsultavideoview";

        @Override
        public String getId() {

                return ID;
        }

        @Override
        public void setId(String id) {
        }

}
