package nkn

import (
	"errors"
	"time"
)

// resolveDest passes dest through the resolvers of config, and again through them with what
// one of them gives, until none knows the value; past ResolverDepth times it fails with
// ErrResolveLimit. Each resolver call may take up to ResolverTimeout ms.
func resolveDest(dest string, config *ClientConfig) (string, error) {
	for depth := int32(0); ; depth++ {
		resolved := ""
		for _, r := range config.Resolvers.Elems() {
			if r == nil {
				return "", ErrInvalidResolver
			}
			var err error
			if resolved, err = resolveWithTimeout(r, dest, ms(config.ResolverTimeout)); err != nil {
				return "", err
			}
			if resolved != "" {
				break
			}
		}
		if resolved == "" {
			return dest, nil
		}
		if depth == config.ResolverDepth {
			return "", ErrResolveLimit
		}
		dest = resolved
	}
}

func resolveWithTimeout(r interface{ Resolve(string) (string, error) }, dest string, timeout time.Duration) (string, error) {
	type answer struct {
		addr string
		err  error
	}
	c := make(chan answer, 1)
	go func() {
		addr, err := r.Resolve(dest)
		c <- answer{addr, err}
	}()
	select {
	case a := <-c:
		return a.addr, a.err
	case <-time.After(timeout):
		return "", errors.New("resolve " + dest + ": timeout")
	}
}
