package com.ixravan;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.ixravan.migration.impl.DocumentService;
import com.ixravan.migration.impl.FolderService;
import com.ixravan.migration.impl.RoleService;
import com.ixravan.migration.impl.UserService;
import com.ixravan.srv.DocumentSrv;
import com.ixravan.srv.FolderSrv;
import com.ixravan.srv.RoleSrv;
import com.ixravan.srv.UserSrv;

public final class MigrationModule extends AbstractModule {

	@Override
    protected final void configure() {
		// Main casts each resolved service back to these implementation classes, so changing a
		// binding breaks that cast. Singletons, so that MetadataAdapter gets the services Main connects.
		bind(FolderSrv.class).to(FolderService.class).in(Singleton.class);
		bind(DocumentSrv.class).to(DocumentService.class).in(Singleton.class);
		bind(UserSrv.class).to(UserService.class).in(Singleton.class);
		bind(RoleSrv.class).to(RoleService.class).in(Singleton.class);
	}	
}
